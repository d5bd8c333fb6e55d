/*
 * Shows the current user's contacts in a list and reloads them from the server every time the
 * screen resumes. A background LoadContactRunnable posts twice to the same endpoint, once with rel
 * "n" and once with rel "y". It merges both results into a new list in that order and reports the
 * outcome to getcontactAllResultHandler as a message code. The handler runs on the UI thread and
 * dismisses the progress dialog. It then either installs the new list with a new adapter or clears
 * the old one and shows the empty-state layout.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.ContactHistoryAdapter;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.entity.Member;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactHistoryActivity extends SuperActivity implements View.OnClickListener{
    
    public static boolean isUpdated = false;
    
    private List<Contact> data = new ArrayList<Contact>();
    private Dialog progressDialog;
    
    private ContactHistoryAdapter adapter;
    private Button nvaBackBtn;
    private LinearLayout noDataLayout;
    private ListView contactListView;
    
    List<String> contacts = new ArrayList<String>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       //等待进度条
        progressDialog = DialogUtil.createProgressDialog(this,"联系人加载中，请稍后...");
        setContentView(R.layout.contact_history_layout);
        
        noDataLayout = (LinearLayout)findViewById(R.id.no_data_msg_layout);
        nvaBackBtn = (Button)findViewById(R.id.second_nav_back);
        
        nvaBackBtn.setOnClickListener(this);
        contactListView = (ListView)findViewById(R.id.contact_list);
        
    }
    
    public void fresh(){
        //显示进度条
        progressDialog.show();
        
        // The phone number is read here on the UI thread and handed to the runnable, so the worker
        // reaches activity state only through the handler.
        new Thread(new LoadContactRunnable("https://m.service.example/jzxx2/index.php?c=Contact&a=getUserByRel", this.getLastPhoneNumber())).start();
        
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Because loading starts from onResume and not onCreate, the list is fetched again each
        // time this screen comes back to the front, for example after ContactAddActivity closes.
        fresh();
    }

    /**
     * Holds the endpoint and mobile number for one load. Each run sends two blocking POSTs one
     * after the other and ends by sending one message (1, 0 or -1) to getcontactAllResultHandler.
     */
    class LoadContactRunnable implements Runnable{
        
        private String url;
        private String mobile;
        
        public LoadContactRunnable(String url, String mobile){
            this.url = url;
            this.mobile = mobile;
        }
        
        @Override
        public void run() {
            try{
                // 数据加载到新的列表，由界面线程换上
                List<Contact> list = new ArrayList<Contact>();
                // 取得 rel=n 的联系人信息
                List<NameValuePair> paramsn = new ArrayList<NameValuePair>();
                BasicNameValuePair paramn1 = new BasicNameValuePair("mobile", mobile);
                BasicNameValuePair paramn2 = new BasicNameValuePair("rel", "n");
                paramsn.add(paramn1);
                paramsn.add(paramn2);
                
                // A failed request or a reply that is not JSON throws here, before the rel=y
                // request is sent, so a single failure discards both halves.
                String jsondata = HttpRequest.sendPostRequest(url, paramsn);
                Log.e("ContactHisotyrActivity-->json===>", String.valueOf(jsondata));
                //JSON数据转换
                JSONObject jsonObject = new JSONObject(jsondata);
                // A status other than "1" is not treated as an error: the rel=n half adds nothing
                // and loading goes on to rel=y. The "data" field is read as a string and then
                // parsed again as a JSON array.
                if (jsonObject.getString("status").equals("1")) {
                    String messageStr = jsonObject.getString("data");
                    JSONArray jsonArr = new JSONArray(messageStr);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject item = jsonArr.getJSONObject(i);
                        Contact contact = new Contact();
                        // user_id arrives as a string. A non-numeric value throws
                        // NumberFormatException, which the outer catch turns into code -1.
                        contact.setUserId(Integer.valueOf(item.getString("user_id")));
                        contact.setMobile(item.getString("mobile"));
                        contact.setRel("n");
                        // Only the id, fullname and avatar_url come from the response; the 'm' and
                        // the two empty strings are fixed for every contact.
                        Member member = new Member(Integer.valueOf(item.getString("user_id")), item.getString("fullname"), 'm', item.getString("avatar_url"), "", "");
                        contact.setMember(member);
                        list.add(contact);
                    }
                }
                
                // 取得 rel=y 的联系人信息
                List<NameValuePair> paramss = new ArrayList<NameValuePair>();
                BasicNameValuePair params1 = new BasicNameValuePair("mobile", mobile);
                BasicNameValuePair params2 = new BasicNameValuePair("rel", "y");
                paramss.add(params1);
                paramss.add(params2);
                // Same request shape as the rel=n call. Its contacts are appended afterwards, so
                // all rel=n contacts come before the rel=y ones in the list.
                String jsondata2 = HttpRequest.sendPostRequest(url, paramss);
                Log.e("ContactHisotyrActivity-->json2===>", String.valueOf(jsondata2));
                //JSON数据转换
                JSONObject jsonObject2 = new JSONObject(jsondata2);
                
                if (jsonObject2.getString("status").equals("1")) {
                    String messageStr2 = jsonObject2.getString("data");
                    JSONArray jsonArr2 = new JSONArray(messageStr2);
                    for (int i = 0; i < jsonArr2.length(); i++) {
                        JSONObject item2 = jsonArr2.getJSONObject(i);
                        Contact contact2 = new Contact();
                        contact2.setUserId(Integer.valueOf(item2.getString("user_id")));
                        contact2.setMobile(item2.getString("mobile"));
                        contact2.setRel("y");
                        Member member2 = new Member(Integer.valueOf(item2.getString("user_id")), item2.getString("fullname"), 'm', item2.getString("avatar_url"), "", "");
                        contact2.setMember(member2);
                        list.add(contact2);
                    }
                }
                
                // Example: 2 rel=n contacts and 0 rel=y contacts give size 2, so message 1 carries
                // the list; 0 and 0 send message 0, which shows the empty layout.
                if(list.size()>0){
                    getcontactAllResultHandler.sendMessage(getcontactAllResultHandler.obtainMessage(1, list));
                }else {
                    getcontactAllResultHandler.sendEmptyMessage(0);
                }
            
            }catch (Exception e) {
                // Network, JSON and number-parsing failures all end here, and the partly built
                // list is dropped.
                getcontactAllResultHandler.sendEmptyMessage(-1);
            }
        }
        
    }
    // 处理联系人加载结果
    private Handler getcontactAllResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code -1 means failure and shows a toast, 0 means no contacts, and 1 carries the list
            // in msg.obj. Cases -1 and 0 clear the shown data and notify an adapter only if an
            // earlier success created one.
            switch (msg.what) {
            case -1:
                progressDialog.dismiss();
                noDataLayout.setVisibility(View.VISIBLE);
                data.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                Toast.makeText(ContactHistoryActivity.this, "网络异常,稍后再试!", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                progressDialog.dismiss();
                noDataLayout.setVisibility(View.VISIBLE);
                data.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                break;
            case 1:
                progressDialog.dismiss();
                noDataLayout.setVisibility(View.GONE);
                // The worker's list replaces data outright. The adapter built next is bound to
                // that list, and any previous adapter is discarded.
                data = (List<Contact>) msg.obj;
                adapter = new ContactHistoryAdapter(ContactHistoryActivity.this, data, contactListView);
                contactListView.setAdapter(adapter);
               
                adapter.notifyDataSetChanged();
                break;
            }
        }
    };
    

    @Override
    public void onClick(View view) {
        // Back closes this screen. The add button opens ContactAddActivity, and the list reloads
        // when this activity resumes.
        switch (view.getId()) {
            case R.id.second_nav_back:
                // 返回上一级视图
                finish();
                break;
            case R.id.addconnact_btn:
                //添加联系人
            	Intent it = new Intent(); 
				it.setClass(this, ContactAddActivity.class);
				startActivity(it);
                break;
            default:
                break;
        }
    }


}
