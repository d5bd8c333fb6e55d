/*
 * Renders friend-request messages, or contact rows in a third mode, and lets the user confirm a
 * received request over the network. The flag chosen at construction picks the mode. 0 lists
 * received requests with a confirm image, 1 lists sent requests, and any other value shows the
 * receiver's name and mobile with a random avatar. Tapping confirm calls fresh, which stores the
 * message id, shows a progress dialog and starts a thread running makeSureRunnable. That thread
 * sends the request and posts a result code to makeSureHandler, which closes the dialog and
 * reports the outcome.
 */
package com.lanlalix.jzxx.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.MyMessageActivity;
import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.Setting;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MessageListViewAdapter extends BaseAdapter {
	private List<com.lanlalix.jzxx.entity.Message> data;
	private Context context;
	/**
	 * 0 means received requests, 1 sent requests, and any other value the contact view.
	 */
	private int flag = 0;
	/**
	 * Hands the id from fresh to makeSureRunnable, since the Runnable takes no arguments; fresh
	 * sets it before the thread starts.
	 */
	private int msg_id = 0;
	/**
	 * Replaced on each fresh call; the handler dismisses whichever dialog is stored when the
	 * result arrives.
	 */
	private Dialog progressDialog;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The no-argument constructor binds the handler to the Looper of the thread that builds the
	 * adapter, which must be the UI thread for the dialog and toast calls. Code 1 means success, 2
	 * a refusal in the JSON result, and 3 an empty reply or an exception.
	 */
	private Handler makeSureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Requires context to be a MyMessageActivity; the refresh reloads the list so the
			// confirmed request shows its new status.
			case 1:
				progressDialog.dismiss();
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				((MyMessageActivity) context).onRefresh();
				break;

			case 2:
				progressDialog.dismiss();
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG)
						.show();

				break;

			case 3:
				progressDialog.dismiss();
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public MessageListViewAdapter(List<com.lanlalix.jzxx.entity.Message> data, Context context, int flag) {
		this.data = data;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The six avatar images from which the third mode picks at random.
	 */
	private int[] rids = { R.drawable.tx_1, R.drawable.tx_2, R.drawable.tx_3,
			R.drawable.tx_4, R.drawable.tx_5, R.drawable.tx_6 };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final com.lanlalix.jzxx.entity.Message msg = data.get(position);
		// A fresh row is inflated every call and convertView is ignored, so listeners and
		// visibility never carry over from another message.
		View view = LayoutInflater.from(context).inflate(
				R.layout.message_listview_layout, null);
		TextView healthContent = (TextView) view
				.findViewById(R.id.healthContent);
		TextView healthsendor = (TextView) view.findViewById(R.id.sendor);
		TextView health_sendor_and_time = (TextView) view
				.findViewById(R.id.sendor_and_sendtime);
		ImageView iv = (ImageView) view.findViewById(R.id.isRead);
		ImageView sureImg = (ImageView) view.findViewById(R.id.sure_img);

		// Status 0 means still awaiting confirmation; the third mode overwrites this icon with an
		// avatar.
		if (msg.getMsgStatus() == 0) {
			iv.setImageResource(R.drawable.filter_btn_ok_nor);
		} else {
			iv.setImageResource(R.drawable.filter_btn_cancel_nor);
		}
		if (flag == 0) {
			healthContent.setText("收到【" + msg.getMsgSendName() + "】好友请求");

			// Only pending received requests get a click listener. Confirmed ones hide the image
			// but keep its space.
			if (msg.getMsgStatus() == 0) {
				healthsendor.setText("等待确认...");
				sureImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fresh(msg.getMsgId());
					}
				});
			} else {
				healthsendor.setText("已经确认");
				sureImg.setVisibility(View.INVISIBLE);
			}

		} else if (flag == 1) {
			healthContent.setText("发送【" + msg.getMsgReceiveName()
					+ "】好友请求");
			// Sent requests cannot be confirmed from this side, so the image is removed entirely.
			sureImg.setVisibility(View.GONE);
			if (msg.getMsgStatus() == 0) {
				healthsendor.setText("等待确认...");
			} else {
				healthsendor.setText("已经确认");
			}
		} else {
			healthsendor.setVisibility(View.GONE);
			// A new pick is made on each bind, so a row may show any of the six avatars each time
			// it is redrawn.
			Random rand = new Random();
			iv.setImageResource(rids[rand.nextInt(rids.length)]);
			healthContent.setText(msg.getMsgReceiveName() + "("
					+ msg.getMsgReceiveMobile() + ")");
			sureImg.setVisibility(View.GONE);
		}
		health_sendor_and_time.setText(sdf.format(msg.getMsgDate()));

		return view;
	}

	/**
	 * The order is fixed: store the id, build and show the dialog with its spinning image, then
	 * start the worker. The dialog must exist before any handler message can dismiss it.
	 */
	public void fresh(int msgId) {
		this.msg_id = msgId;
		progressDialog = DialogUtil.createProgressDialog(context,
				"正在发送确认，请稍后...");
		ImageView img = (ImageView) progressDialog
				.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.progress_anim);
		img.startAnimation(animation);
		progressDialog.show();
		// 在后台执行网络访问
		Thread thread = new Thread(makeSureRunnable);
		thread.start();
	}

	private Runnable makeSureRunnable = new Runnable() {
		@Override
		public void run() {
			// Sends a GET with msg_id and action=responseFriendAsk to the friend endpoint.
			String url = Setting.FRIEDNBASE;
			Map<String, String> params = new HashMap<String, String>();
			params.put("msg_id", msg_id + "");
			params.put("action", "responseFriendAsk");
			try {
				String json = HttpRequest.sendGetRequest(url, params);
				// An empty reply is treated as a network error, like an exception. Otherwise the
				// JSON's result flag picks code 1 or 2, and its message travels in obj for the
				// toast.
				if (!StringUtil.isEmpty(json)) {
					boolean isOk = JsonUtil.resultFromJson(json);
					String resultMsg = JsonUtil.massageFromJson(json);
					if (isOk == true) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = resultMsg;
						makeSureHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = resultMsg;
						makeSureHandler.sendMessage(msg);
					}
				} else {
					// 防止网络请求数据异常
					makeSureHandler.sendEmptyMessage(3);
				}

			} catch (Exception ex) {
				makeSureHandler.sendEmptyMessage(3);
				ex.printStackTrace();
			}
		}
	};// 异步访问线程
}
