/*
 * Shows the user's emergency contacts and lets them open a tracked contact's location track. On
 * every resume a progress dialog is shown and a background thread posts mobile and emergency=y to
 * the contact endpoint. That thread parses the JSON reply into Contact objects and hands the list
 * to a main-thread Handler. The Handler replaces the shared data list, switches between the "has
 * records" and "no records" layouts and refreshes the adapter. A tap checks the contact's tracking
 * flag before navigating.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.LianxirenAdapter;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.entity.Member;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MyCurrentLocationActivity
 * @Description:我的当前位置
 */
public class MyCurrentLocationActivity extends SuperActivity implements
	View.OnClickListener {
    /**
     * Backing list shared by the adapter and the Handler; it is only refilled in place (clear then
     * addAll), so the adapter keeps the same reference.
     */
    private List<Contact> data = new ArrayList<Contact>();
    private ListView contacts_list;
    private LianxirenAdapter emergentAdapter;
    private Button second_nav_back;
    private Dialog progressDialog;
    private LinearLayout  bar_layout_havejilu, bar_layout_nojilu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.mycurrentlocation_layout);
	// The two alternate layouts must be looked up here, before any load result reaches the Handler
	// that toggles them.
	inti();
	second_nav_back = (Button) findViewById(R.id.second_nav_back);
	second_nav_back.setOnClickListener(this);
	contacts_list = (ListView) findViewById(R.id.contact_list);
	emergentAdapter = new LianxirenAdapter(this, data);
	contacts_list.setAdapter(emergentAdapter);
	contacts_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// The position indexes straight into data because the adapter was built over this same
		// list.
		Contact ct = data.get(position);
		// A null, empty or "n" tracking flag blocks navigation; any other value, such as "y",
		// opens the track screen with the contact's mobile and id.
		if (ct != null
			&& !StringUtil.isEmpty(ct.getIs_tracked())
			&& !"n".equals(ct.getIs_tracked())) {
		    Intent intent = new Intent();
		    intent.setClass(MyCurrentLocationActivity.this,
			    MyLxrLocusActivity.class);
		    intent.putExtra("mobile", data.get(position).getMobile());
		    intent.putExtra("contactId", data.get(position)
			    .getContactId());
		    startActivity(intent);
		    overridePendingTransition(R.anim.slide_right_in,
			    R.anim.slide_left_out);
		} else {
		    Toast.makeText(MyCurrentLocationActivity.this,
			    "对方关闭跟踪，无法查看位置", Toast.LENGTH_SHORT).show();
		}

	    }
	});
    }

    private void inti() {
	bar_layout_havejilu = (LinearLayout) findViewById(R.id.bar_layout_havejilu);
	bar_layout_nojilu = (LinearLayout) findViewById(R.id.bar_layout_nojilu);
    }

    @Override
    protected void onResume() {
	// A new dialog is built on each resume, so the field always refers to the one fresh() shows
	// and the Handler later dismisses.
	progressDialog = DialogUtil.createProgressDialog(this, "数据加载中，请稍后...");
	fresh();
	super.onResume();
    }

    private Handler getcontactAllResultHandler = new Handler() {
	// Runs on the main thread: what 1 carries the parsed list, 0 means the server status was not
	// "1", and -1 means the request or parsing threw.
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 1:
		progressDialog.dismiss();
		data.clear();
		// msg.obj is always the List<Contact> built in LoadContactRunnable, which makes this
		// unchecked cast hold.
		data.addAll((List<Contact>) msg.obj);
		if (data.size() > 0) {
		    bar_layout_nojilu.setVisibility(View.GONE);
		    bar_layout_havejilu.setVisibility(View.VISIBLE);
		    emergentAdapter.notifyDataSetChanged();
		} else {
		    bar_layout_nojilu.setVisibility(View.VISIBLE);
		    bar_layout_havejilu.setVisibility(View.GONE);
		}
		break;
	    case 0:
		progressDialog.dismiss();
		bar_layout_nojilu.setVisibility(View.VISIBLE);
		bar_layout_havejilu.setVisibility(View.GONE);
		break;
	    // A failure only dismisses the dialog and shows a toast; the layouts and the list keep
	    // whatever the previous load left.
	    case -1:
		progressDialog.dismiss();
		Toast.makeText(MyCurrentLocationActivity.this, "网络异常,稍后再试!",
			Toast.LENGTH_SHORT).show();
		break;
	    default:
		break;
	    }
	};
    };

    public void fresh() {
	// Depends on onResume having created progressDialog first.
	progressDialog.show();
	new Thread(new LoadContactRunnable(
			"https://api.example/jzxx2/index.php?c=Contact&a=getAll",
			getLastPhoneNumber())).start();
    }

    /**
     * Runs off the main thread and never touches views; every outcome is reported to
     * getcontactAllResultHandler as a message.
     */
    class LoadContactRunnable implements Runnable {
	private String url;
	private String mobile;

	public LoadContactRunnable(String url, String mobile) {
	    this.url = url;
	    this.mobile = mobile;
	}

	@Override
	public void run() {
	    try {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		BasicNameValuePair bnv = new BasicNameValuePair("mobile", mobile);
		BasicNameValuePair bnv2 = new BasicNameValuePair("emergency", "y");
		pairs.add(bnv);
		pairs.add(bnv2);
		String json = HttpRequest.sendPostRequest(url, pairs);
		Log.e("监护人位置-->json===>", json + "");
		JSONObject all = new JSONObject(json);
		// getString throws when "status" is absent, which lands in the catch and reports -1.
		if (all.getString("status").equals("1")) {
		    List<Contact> list = new ArrayList<Contact>();
		    JSONObject con;
		    String dataObj = all.getString("data");
		    // The data value is read as text and reparsed as an array; a non-array value throws
		    // and also reports -1.
		    JSONArray jArray = new JSONArray(dataObj);
		    for (int i = 0; i < jArray.length(); i++) {
			con = jArray.getJSONObject(i);
			Contact contact = new Contact();
			contact.setActived(true);
			// A missing is_tracked defaults to "n", which the item click treats as tracking
			// switched off.
			if (con.has("is_tracked")) {
			    contact.setIs_tracked(con.getString("is_tracked"));
			} else {
			    contact.setIs_tracked("n");
			}
			if (con.has("group_title")) {
			    contact.setGroup_title(con.getString("group_title"));
			} else {
			    contact.setGroup_title("未分组");
			}
			// Ids arrive as strings; a non-numeric one throws NumberFormatException, which
			// discards the whole list with -1 instead of skipping that entry.
			contact.setContactId(Integer.valueOf(con
				.getString("contact_id")));
			contact.setEmergency(true);
			contact.setMsgCounts(0);
			contact.setUserId(Integer.valueOf(con
				.getString("contact_user_id")));
			contact.setMember(new Member(Integer.valueOf(con
				.getString("contact_id")), con
				.getString("fullname"), 'm', con
				.getString("avatar_fullpath"), "", ""));
			contact.setMobile(con.getString("contact_mobile"));
			list.add(contact);
		    }
		    Message msg = new Message();
		    msg.what = 1;
		    msg.obj = list;
		    getcontactAllResultHandler.sendMessage(msg);
		} else {
		    getcontactAllResultHandler.sendEmptyMessage(0);
		}
	    } catch (Exception e) {
		Log.e("ContactActivity-->data==>", e.getMessage() + "");
		getcontactAllResultHandler.sendEmptyMessage(-1);
	    }
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// Back only closes the screen; no result is returned to the caller.
	case R.id.second_nav_back:
	    this.finish();
	    break;

	default:
	    break;
	}
    }

}
