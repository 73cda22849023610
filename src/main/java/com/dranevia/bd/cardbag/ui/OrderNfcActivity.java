/*
 * Screen that lists a card's orders in an expandable list. onCreate reads the card number from the
 * intent's "number" extra and builds a QcRechargeClient that is given the OrderHandler. It then
 * requests page 1 while a loading dialog shows. The navigation text and group expansion get
 * listeners that hold this activity.
 */
package com.dranevia.bd.cardbag.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.ui.dialog.DialogFactory;
import com.dranevia.bd.cardbag.ui.payment.QcRechargeClient;
import com.dranevia.bd.config.Credentials;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderNfcActivity extends Activity {
	public int pageNo;//当前页码数
	String cardNumber;
	private TextView navigationText;
	public ArrayList cardList;
	Dialog loadingDialog;
	Dialog confirmDialog;
	Dialog tipDialog;
	private QcRechargeClient request;
	public int pageCount;


	ExpandableListView listView;
	ExpandableListAdapter adapter;

	String[] groupTitles = {"", "", "",
			""};

	Map childMap = new HashMap();

	/**
	 * Built at field initialisation with this activity, before onCreate runs.
	 */
	Handler handler = new OrderHandler(this);


	/**
	 * Needs loadingDialog and request, so it works only after onCreate has created them. The page
	 * number is sent as text.
	 */
	public void loadOrders(String cardNumber, String pageNo){
		loadingDialog.show();
		//打开进度条表示正在加载中
		request.requestQueryOrders(Credentials.username,cardNumber,pageNo);	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_activity);
		
		cardList = new ArrayList();

		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with a "number" extra.
		cardNumber = this.getIntent().getExtras().getString("number");

		request = new QcRechargeClient(this, handler);
		loadingDialog = DialogFactory.create(this, R.string.loading_notice);
		listView = this.findViewById(R.id.ex_listview);

		// Paging starts at 1, and the first page is requested at once.
		pageNo = 1;
		loadOrders(cardNumber,String.valueOf(pageNo));

		navigationText = this.findViewById(R.id.navigationTv);
		navigationText.setOnClickListener(new NavigationClickListener(this));
		
		adapter = new OrderListAdapter(this);
		listView.setOnGroupExpandListener(new OrderGroupExpandListener(this));

	}
}
