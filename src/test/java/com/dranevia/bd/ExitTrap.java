/*
 * Runs code under a temporary SecurityManager whose checkExit throws Exit. System.exit therefore
 * comes back here as an exception carrying the status, and the previous manager is restored in
 * every case.
 */
package com.dranevia.bd;

import java.security.Permission;

/** Test helper: turns System.exit into an exception, so that the test JVM goes on. */
public final class ExitTrap {
    private static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    /** The status that the code passed to System.exit, or -1 when it did not call it. */
    @SuppressWarnings("removal")
    public static int run(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            code.run();
            return -1;
        } catch (RuntimeException e) {
            // The Exit may arrive wrapped in other exceptions, so the cause chain is searched;
            // exit(3) inside a wrapper still returns 3. Any other runtime exception is rethrown.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Exit) return ((Exit) t).status;
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
