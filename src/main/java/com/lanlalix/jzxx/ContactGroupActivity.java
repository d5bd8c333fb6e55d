/*
 * Lets the user pick a contact group to return to the calling screen, and create, rename and
 * delete groups through a remote service. Every network call runs on a new background thread as a
 * Runnable, which parses the JSON reply and posts an integer code to one of four Handlers; the
 * Handlers run on the main thread, close the matching progress dialog, show a toast and, after a
 * change succeeds, call fresh() to reload the list. A long press records the chosen group in
 * contactGroup, groupTitle and groupContactId. The rename and delete actions later read those
 * fields, so the long press must come before either of them.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.ContactGroupAdapter;
import com.lanlalix.jzxx.entity.ContactGroup;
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
 * Shown for a result: tapping a complete group finishes with result code 1 and the group's "title"
 * and "groupId" extras. The back button and the back key finish without setting a result.
 */
public class ContactGroupActivity extends SuperActivity implements View.OnClickListener{
    private LinearLayout noDataLayout;
    private Button addConnactBtn;
    private Button nvaBackBtn;
    private Button addGroupBtn;
    private ListView groupListView;
    /**
     * The adapter's backing list. Only the main thread changes it, inside
     * getcontactAllResultHandler, and it is cleared and refilled on each successful load.
     */
    private List<ContactGroup> data = new ArrayList<ContactGroup>();
    private ContactGroupAdapter adapter;
    private Dialog progressDialog;
    /**
     * The add-group popup. onKeyDown reads it, so it is non-null once the add popup has been shown
     * at least once.
     */
    private PopupWindow pw;
    /**
     * The update/delete/cancel menu from a long press. The group_update, group_delete and
     * group_cancel cases in onClick dismiss it; those buttons exist only inside this menu, so it
     * is always set when those cases run.
     */
    protected PopupWindow popupWindow;
    private Dialog saveProgressDialog;
    private Dialog delProgressDialog;
    private ContactGroup contactGroup; 
    private String groupTitle; //联系人组名称
    private String groupContactId; //群联系人ID
    private Dialog updateProgressDialog;
    public static boolean isUpdated = false; //更新状态
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_group_layout);
        this.noDataLayout = (LinearLayout)this.findViewById(R.id.no_data_layout);
        this.addConnactBtn = (Button) this.findViewById(R.id.addconnact_btn);
        this.addConnactBtn.setOnClickListener(this);
        this.nvaBackBtn = (Button) this.findViewById(R.id.second_nav_back);
        this.nvaBackBtn.setOnClickListener(this);
        addGroupBtn = (Button) this.findViewById(R.id.add_group_btn);
        addGroupBtn.setOnClickListener(this);
        this.groupListView = (ListView) this.findViewById(R.id.contact_group_list);
        adapter = new ContactGroupAdapter(this, data);
        this.groupListView.setAdapter(adapter);        
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                Log.e("Group item click ==>", position+"");
            }
        });
        // This listener replaces the one set just above, because a ListView keeps only one
        // item-click listener.
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                Log.e("Group item click ==>", position+"");
                //把选择的组返回
                ContactGroup cg = data.get(position);
                String title = cg.getTitle();
                String groupId = cg.getGroupId();
                Log.e("Group item click ==>", title+"--"+groupId);
                // Both fields must be non-empty to return the group. For example, a group with
                // title "A" and an empty groupId shows the toast, and the screen stays open.
                if(StringUtil.isNotEmpty(title) && StringUtil.isNotEmpty(groupId)){
                    Intent intent = new Intent();
                    intent.putExtra("title", title);
                    intent.putExtra("groupId", groupId);
                    // Result code 1 together with these two extras is what the caller receives.
                    // finish() then hands them back.
                    ContactGroupActivity.this.setResult(1, intent);
                    ContactGroupActivity.this.finish();
                } else {
                    Toast.makeText(ContactGroupActivity.this, "组信息不完整，请选择其他组!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Stores the pressed group before opening the menu, so a later rename or delete acts on
        // this row. Returning true consumes the press, so no item click follows it.
        groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                contactGroup = data.get(position);
                setGroupTitle(contactGroup.getTitle());
                setGroupContactId(contactGroup.getGroupId());
                showGroupPopwindow(view);
                return true;
            }
        });
    }
    /**
     * Does exactly the same work as initData. The three change handlers call it after a
     * server-side change succeeds.
     */
    public void fresh(){
        this.showLoctionDialog();
        final String url = "https://m.example/jzxx2/index.php?c=ContactGroup&a=getAllByUser";
        final String mobile = this.getLastPhoneNumber();
        new Thread(new LoadGroupRunnable(url, mobile)).start();
    }
    
    /** 
     * 初始化数据
     */
    public void initData() {
        // Runs on every onResume. The list is therefore reloaded each time the screen becomes
        // visible, not only on the first create.
        this.showLoctionDialog();
        final String url = "https://m.example/jzxx2/index.php?c=ContactGroup&a=getAllByUser";
        final String mobile = this.getLastPhoneNumber();
        new Thread(new LoadGroupRunnable(url, mobile)).start();
    }
    
    @Override
    public void onClick(View view) {
        // Handles both the buttons in the page layout and the three buttons in the long-press
        // menu, because showGroupPopwindow registers this activity as their listener.
        switch (view.getId()) {
        case R.id.second_nav_back:
            ContactGroupActivity.this.finish();
            break;
        case R.id.addconnact_btn:
            this.showPopupWindow(this, addConnactBtn);
            break;
        case R.id.add_group_btn:
            this.showPopupWindow(this, addGroupBtn);
            break;
        case R.id.group_update: //修改
            popupWindow.dismiss();
            // addGroupBtn is only the anchor view. The rename popup is centred on the screen, so
            // the anchor just supplies the window.
            showUpdatePopupWindow(this, addGroupBtn);
            break;
        case R.id.group_delete: //删除
            popupWindow.dismiss();
            // false means the activity stays open whether the user confirms or cancels. The list
            // refreshes through delGroupHandler once the delete finishes.
            showDelGroupDialog("确定要删除组？", this, false);
            break;
        case R.id.group_cancel: //取消
            popupWindow.dismiss();
            break;
        default:
            break;
        }
    }
    /**
     * 重新加载页面
     */
    @Override
    protected void onResume() {
        // The reload comes after super.onResume(), so the activity's own resume logic is done
        // before the loading dialog is shown.
        super.onResume();
        this.initData();
    }
    /**
     * 显示加载框
     */
    public void showLoctionDialog(){
        // Each call makes a new dialog and overwrites the field. getcontactAllResultHandler
        // dismisses whichever dialog the field holds when the reply arrives.
        progressDialog = DialogUtil.createProgressDialog(this, "数据加载中，请稍后...");
        ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
        img.startAnimation(animation);
        progressDialog.show();
    }
    
    /**
     * Field initializers run while the Activity is being constructed on the main thread. This
     * Handler, and the three below, therefore deliver messages on the UI thread, where touching
     * the adapter and dialogs is allowed.
     */
    private Handler getcontactAllResultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: //有才有数据
                progressDialog.dismiss();
                // Clears the list before parsing, so a reply replaces the old rows instead of
                // adding to them.
                if(data !=null && data.size()>0){
                    data.clear();
                }
                // The group array arrives as JSON text from LoadGroupRunnable and is parsed again
                // here.
                String tempdata = (String) msg.obj;
                try {
                    // Each element needs "contact_group_id" and "title". A missing key throws, and
                    // the empty catch below leaves the list with only the groups parsed before the
                    // bad element. For example, with three elements where the second lacks
                    // "title", only the first is shown.
                    JSONArray jArray = new JSONArray(tempdata);
                    if(jArray.length()>0){
                        for(int i=0; i<jArray.length(); i++){
                            JSONObject groupObj = jArray.getJSONObject(i);
                            ContactGroup group = new ContactGroup();
                            group.setGroupId(groupObj.getString("contact_group_id"));
                            group.setTitle(groupObj.getString("title"));
                            data.add(group);
                        }
                    }
                    
                } catch (Exception e) {
                }
                // Runs even when parsing failed, so the list view always matches the current
                // contents of data, possibly empty.
                adapter.notifyDataSetChanged();
                break;
            // Code 3 means the server answered with a status other than "1". Code 2 means the
            // request or parsing threw. Both show the same network-error toast.
            case 3: //加载失败
            case 2:
                progressDialog.dismiss();
                Toast.makeText(ContactGroupActivity.this, "网络异常,加载数据失败!", 2000).show();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Inner class, so it can reach the outer Handler. The url and mobile values are captured on
     * the main thread before the thread starts.
     */
    class LoadGroupRunnable implements Runnable{
        private String url;
        private String mobile;
        public LoadGroupRunnable(String url, String mobile) {
            super();
            this.url = url;
            this.mobile = mobile;
        }
        @Override
        public void run() {
            try {
                List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
                reqParams.add(new BasicNameValuePair("mobile", mobile));
               // A blocking HTTP POST, which is why it runs off the UI thread. The phone number is
               // sent as the "mobile" form field.
               String json = HttpRequest.sendPostRequest(url, reqParams);
               JSONObject jsonObject = new JSONObject(json);
               // A reply without a "status" key makes getString throw, which leads to code 2
               // rather than code 3.
               if(jsonObject.getString("status").equals("1")){
                   Message msg = new Message();
                   msg.what = 1;
                   // getString gives the "data" value as text. For an array value that is its JSON
                   // form, which the handler turns back into a JSONArray.
                   msg.obj = jsonObject.getString("data");
                   getcontactAllResultHandler.sendMessage(msg);
               }else{
                   getcontactAllResultHandler.sendEmptyMessage(3);
               }
            } catch (Exception e) {
                getcontactAllResultHandler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
        
    }
    /**
     * 显示组菜单
     * @param view
     */
    private void showGroupPopwindow(View view){
        // Builds a new menu on every long press and keeps it in popupWindow, so onClick can
        // dismiss the latest one.
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.contact_group_popwindow, null);
        // The final true makes the popup focusable, so touches and keys go to the menu while it is
        // open.
        popupWindow = new PopupWindow(contentView,
                     LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true); 
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAtLocation(view,
                Gravity.CENTER, 0, 0);
        Button group_update = (Button) contentView
                .findViewById(R.id.group_update);
        Button group_del = (Button) contentView
                .findViewById(R.id.group_delete);
        
        Button group_cancel = (Button) contentView
                .findViewById(R.id.group_cancel);
        // The activity is the listener, so these buttons are handled by the matching cases in
        // onClick.
        group_update.setOnClickListener(this);
        group_del.setOnClickListener(this);
        group_cancel.setOnClickListener(this);
    }
    
    /**
     * 删除组对话框
     * @param msg
     * @param activity
     * @param flag
     */
    public void showDelGroupDialog(final String msg,final Activity activity, final boolean flag) {
        // CustomDialog is used through its Builder: set the message, title and two buttons, then
        // create().show().
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setTitle("消息提示");
        builder.setPositiveButton("确 定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Shown before the thread starts, so delGroupHandler always has a dialog to
                // dismiss when a reply arrives.
                delProgressDialog = DialogUtil.createProgressDialog(ContactGroupActivity.this, "正在删除组....");
                delProgressDialog.show();
                // The id is read now, when the user confirms. It is the groupContactId stored by
                // the most recent long press.
                Thread thread = new Thread(new DelGroupRunnable(getGroupContactId()));
                thread.start();
                // When flag is true, the activity finishes right after starting the delete, and
                // the result handler runs against a finished activity.
                if (flag) {
                    ContactGroupActivity.this.finish();
                }
            }

        });
        builder.setNegativeButton("取 消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.dismiss();
                    if (flag) {
                        ContactGroupActivity.this.finish();
                    }
                }
        });
        builder.create().show();
    }
    /**
     * 修改组PopupWindow
     * @param context
     */
    private void showUpdatePopupWindow(final Context context,View parent) {
        // Rename popup: prefilled with the current group title. On OK it stores the edited text in
        // groupTitle and starts UpdateGroupRunnable.
        LayoutInflater inflate = getLayoutInflater();
        View vPopupWindow = inflate.inflate(R.layout.contact_group_update_pop_layout, null, false);
        //获取屏幕宽和高
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // A local popup distinct from the pw field, so onKeyDown does not see this window.
        final PopupWindow pw = new PopupWindow(vPopupWindow);
        pw.setContentView(vPopupWindow);
        pw.setWidth(LayoutParams.MATCH_PARENT);
        pw.setHeight(LayoutParams.WRAP_CONTENT);
        //为弹出窗口实现动画
        pw.setAnimationStyle(R.style.AnimationPreview);
        pw.setOutsideTouchable(false);
        // PopupWindow needs a background drawable for touches outside it to dismiss it on older
        // Android versions. The later setOutsideTouchable(true) is the setting in effect.
        pw.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        pw.setAnimationStyle(R.style.AnimationPreview);
        pw.setFocusable(true);
        //设置点击窗体以外, 窗体消失
        pw.setOutsideTouchable(true);
        int pW = pw.getWidth();
        int pH = pw.getHeight();
        pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
        final EditText edtGroupName = (EditText) vPopupWindow.findViewById(R.id.popupwindow_demo01_ETUername);
        // Starts from the title saved by the long press, so the user edits the existing name.
        edtGroupName.setText(getGroupTitle());
        edtGroupName.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        Button btnOK = (Button) vPopupWindow.findViewById(R.id.contact_group_add_ok_btn);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the input type to TYPE_NULL stops further keyboard input into the
                // field before the popup closes.
                edtGroupName.setInputType(InputType.TYPE_NULL);
                pw.dismiss();
                // The new title must be stored before the thread starts, because
                // UpdateGroupRunnable reads it through getGroupTitle on the background thread.
                setGroupTitle(edtGroupName.getText().toString());
                updateProgressDialog = DialogUtil.createProgressDialog(ContactGroupActivity.this, "正在更新，请稍后...");
                updateProgressDialog.show();
                Thread thread = new Thread(new UpdateGroupRunnable());
                thread.start();
            }
        });
        Button btnCancel = (Button) vPopupWindow.findViewById(R.id.contact_group_add_cancle_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }

        });
    }
    /**
     * 添加组PopupWindow
     * @param context
     */
    private void showPopupWindow(final Context context,View parent) {
        LayoutInflater inflate = getLayoutInflater();
        View vPopupWindow = inflate.inflate(R.layout.contact_group_add_pop_layout, null, false);
        //创建窗口时, 指定其宽和高
        pw = new PopupWindow(vPopupWindow,320,420,true);
        pw.setContentView(vPopupWindow);
        //设置宽和高
        pw.setWidth(LayoutParams.MATCH_PARENT);
        pw.setHeight(LayoutParams.WRAP_CONTENT);
        //为弹出窗口实现动画
        pw.setAnimationStyle(R.style.AnimationPreview);
        pw.setOutsideTouchable(false);
        pw.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        pw.setAnimationStyle(R.style.AnimationPreview);
        //设置窗体可获得焦点
        pw.setFocusable(true);
        //设置点击窗体以外, 窗体消失
        pw.setOutsideTouchable(true);
        // Centred on the screen whichever button opened it. addconnact_btn and add_group_btn both
        // lead here.
        pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
        final EditText edtGroupName = (EditText) vPopupWindow.findViewById(R.id.popupwindow_demo01_ETUername);
        edtGroupName.setHint("请输入组名");
        edtGroupName.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        Button btnOK = (Button) vPopupWindow.findViewById(R.id.contact_group_add_ok_btn);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtGroupName.setInputType(InputType.TYPE_NULL);
                pw.dismiss();
                saveProgressDialog = DialogUtil.createProgressDialog(ContactGroupActivity.this, "正在保存，请稍后...");
                saveProgressDialog.show();
                // The typed name is captured now and passed to the Runnable. An empty name is sent
                // as it is, since nothing here checks it.
                Thread thread = new Thread(new AddGroupRunnable(edtGroupName.getText().toString()));
                thread.start();
            }
        });
        Button btnCancel = (Button) vPopupWindow.findViewById(R.id.contact_group_add_cancle_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }

        });
    }
    
    /**
     * Codes come from AddGroupRunnable: -1 on exception, 0 when the status is not "1", 1 on
     * success.
     */
    private Handler saveGroupHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                saveProgressDialog.dismiss();
                Toast.makeText(ContactGroupActivity.this, "网络异常,加载数据失败!", 2000).show();
                break;
            case 0:
                saveProgressDialog.dismiss();
                Toast.makeText(ContactGroupActivity.this, "保存失败!", Toast.LENGTH_SHORT).show();
                break;
                
            case 1:
                saveProgressDialog.dismiss();
                Toast.makeText(ContactGroupActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
                // Reloads from the server so the new group appears, instead of adding it to data
                // locally.
                fresh();
                break;
                
            default:
                break;
            }
        }
    };
    
    /**
     * Sends the phone number and the new title to the insert endpoint. Only the "status" field of
     * the reply is checked.
     */
    class AddGroupRunnable implements Runnable{
        private String title = "";
        
        AddGroupRunnable(String title){
            this.title = title;
        }
        
        public void run() {
            try {
               List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
               BasicNameValuePair basicNameValuePair = new BasicNameValuePair("mobile", getLastPhoneNumber());
               BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("title", title);
               reqParams.add(basicNameValuePair);
               reqParams.add(basicNameValuePair1);
               String jsonObj = HttpRequest.sendPostRequest("https://m.example/jzxx2/index.php?c=ContactGroup&a=insert", reqParams);
               JSONObject jsonObject = new JSONObject(jsonObj);
               // The status is compared as text, so the status value 1 and the string "1" both
               // count as success, because getString returns any value as a string.
               if(jsonObject.getString("status").equals("1")){
                   saveGroupHandler.sendEmptyMessage(1);
               }else{
                   saveGroupHandler.sendEmptyMessage(0);
               }
            } catch (Exception e) {
                // Any failure, including a malformed or empty reply, reaches here. The handler
                // then dismisses the dialog, so the spinner does not stay on screen.
                saveGroupHandler.sendEmptyMessage(-1);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same code scheme as saveGroupHandler, but for DelGroupRunnable. A successful delete reloads
     * the list.
     */
    private Handler delGroupHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                delProgressDialog.dismiss();
                Toast.makeText(ContactGroupActivity.this, "网络异常,加载数据失败!", 2000).show();
                break;
            case 0:
                delProgressDialog.dismiss();
                Toast.makeText(ContactGroupActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
                break;
                
            case 1:
                delProgressDialog.dismiss();
                Toast.makeText(ContactGroupActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
                fresh();
                break;
                
            default:
                break;
            }
        }
    };
    /**
     * 删除组
     */
    class DelGroupRunnable implements Runnable{
        private String contact_group_id = "";
        
        DelGroupRunnable(String contact_group_id){
            this.contact_group_id = contact_group_id;
        }
        
        public void run() {
            try {
               List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
               BasicNameValuePair basicNameValuePair = new BasicNameValuePair("mobile", getLastPhoneNumber());
               BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("contact_group_id", contact_group_id);
               reqParams.add(basicNameValuePair);
               reqParams.add(basicNameValuePair1);
               String jsonObj = HttpRequest.sendPostRequest("https://m.example/jzxx2/index.php?c=ContactGroup&a=delete", reqParams);
               JSONObject jsonObject = new JSONObject(jsonObj);
               // Only status "1" counts as success. Any other value, including a missing data
               // field, leads to the "删除失败" toast.
               if(jsonObject.getString("status").equals("1")){
                   delGroupHandler.sendEmptyMessage(1);
               }else{
                   delGroupHandler.sendEmptyMessage(0);
               }
            } catch (Exception e) {
                delGroupHandler.sendEmptyMessage(-1);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Results from UpdateGroupRunnable, with the same -1, 0 and 1 codes. A success reloads the
     * list so the new title appears.
     */
    private Handler updateGroupHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                updateProgressDialog.dismiss();
                Toast.makeText(ContactGroupActivity.this, "网络异常，稍后再试!", 2000).show();
                break;
            case 0:
                updateProgressDialog.dismiss();
                Toast.makeText(ContactGroupActivity.this, "更新失败!", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                updateProgressDialog.dismiss();
                Toast.makeText(ContactGroupActivity.this, "更新成功!", Toast.LENGTH_SHORT).show();
                fresh();
                break;
                
            default:
                break;
            }
        }
    };
    /**
     * 修改组
     */
    class UpdateGroupRunnable implements Runnable{
        public void run() {
            try {
               List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
               BasicNameValuePair basicNameValuePair = new BasicNameValuePair("mobile", getLastPhoneNumber());
               // The title read here is the one stored by the OK click, not the title from the
               // long press.
               BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("title", getGroupTitle());
               BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("contact_group_id", getGroupContactId());
               reqParams.add(basicNameValuePair);
               reqParams.add(basicNameValuePair1);
               reqParams.add(basicNameValuePair2);
               String jsonObj = HttpRequest.sendPostRequest("https://m.example/jzxx2/index.php?c=ContactGroup&a=update", reqParams);
               JSONObject jsonObject = new JSONObject(jsonObj);
               if(jsonObject.getString("status").equals("1")){
                   updateGroupHandler.sendEmptyMessage(1);
               }else{
                   updateGroupHandler.sendEmptyMessage(0);
               }
            } catch (Exception e) {
                updateGroupHandler.sendEmptyMessage(-1);
                e.printStackTrace();
            }
        }
    }
    /*退出*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is handled, so holding the key does not trigger
        // repeated finish() calls.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The add popup is dismissed before finishing, so its window is not left attached to a
            // closing activity.
            if (pw !=null) {
                pw.dismiss();
                this.finish();
            }else{
                this.finish();
            }
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Holds the title of the group last long-pressed, or the text saved from the rename popup. It
     * is null until one of those happens.
     */
    public String getGroupTitle() {
        return groupTitle;
    }
    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }
    /**
     * The contact_group_id of the group last long-pressed. It is used as the target id for both
     * rename and delete.
     */
    public String getGroupContactId() {
        return groupContactId;
    }
    public void setGroupContactId(String groupContactId) {
        this.groupContactId = groupContactId;
    }
}
