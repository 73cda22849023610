/*
 * Builds the app's two dialog kinds from layouts. The first is a spinning loading dialog showing a
 * message resource. The second is a notice dialog with a message and up to two buttons. Callers
 * show and dismiss the returned Dialog themselves.
 */
package com.dranevia.bd.cardbag.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevia.bd.R;

public final class DialogFactory {
	public static Dialog create(Context context, int messageResId){
		Dialog dialog = new Dialog(context, R.style.loadingDialog);
		dialog.setContentView(R.layout.progress_dialog_layout);
		ImageView imageView = dialog.findViewById(R.id.loadingImg);
		imageView.setBackgroundResource(R.drawable.loading_bg);
		TextView textView = dialog.findViewById(R.id.msgTV);
		textView.setText(messageResId);
		// The rotation animation is started before the dialog is shown, so it runs as soon as the
		// view appears.
		final Animation rotate = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
		imageView.startAnimation(rotate);

        // The loading dialog cannot be closed with the back key, so only the code that created it
        // can dismiss it.
        dialog.setCancelable(false);  
		return dialog;
		
	}
	
	public static Dialog create(Context context, String msg, String positive, String negative, View.OnClickListener positiveListener, View.OnClickListener negativeListener){
		
		Dialog noticeDialog = new Dialog(context, R.style.noticeDialog);
        noticeDialog.setContentView(R.layout.notice_dialog_layout);
        // Only touches outside are blocked here; the back key can still cancel the notice dialog.
        noticeDialog.setCanceledOnTouchOutside(false);
        
        TextView msgText = noticeDialog.findViewById(R.id.msgText);
        msgText.setText(msg);
        
        Button confirmButton = noticeDialog.findViewById(R.id.confirmBtn);
        Button cancelButton = noticeDialog.findViewById(R.id.cancelBtn);
        
        // A button is shown only when it has a listener, and its label is set only then; otherwise
        // it is removed with GONE. Nothing here dismisses the dialog on click, so each listener
        // must do that.
        if(positiveListener!=null){
        	confirmButton.setText(positive);
        	confirmButton.setOnClickListener(positiveListener);
        } else {
        	confirmButton.setVisibility(View.GONE);
        }
        
        if(negativeListener!=null){
        	cancelButton.setText(negative);
        	cancelButton.setOnClickListener(negativeListener);
        } else {
        	cancelButton.setVisibility(View.GONE);
        }
        
        return noticeDialog;
	}
}
