/*
 * Collects a medical record (name, age, mobile, hospital, date, department, doctor, description)
 * and posts it to the server, and also offers a flow that sends a chosen friend's mobile and name.
 * Saving checks the fields with checkInputBox, shows a progress dialog and runs runnable on a
 * worker thread, which reports to handler with code 1, 2 or 3. The friend flow runs
 * MessageRunnable to fetch a list into data, and otherhandler then shows a single-choice dialog.
 * Picking an entry stores its position in indexs and starts addFriendRunnable, which reports
 * through the same handler. Both ways of leaving set DianZiBingLiActivity.isUpdated.
 */
package com.lanlalix.jzxx;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.HealthInfoAddShowContactsAdapter;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.NumberUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DianZiBingLiAddActivity extends SuperActivity implements View.OnClickListener,View.OnTouchListener{
    
    private EditText mobileEdit;
    private EditText nameEdit;
    private EditText ageEdit;
    private EditText hospitalEdit;
    private EditText timeEdit;
    private EditText doctorEdit;
    private EditText descriptionEdit;
    private EditText departmentsEdit;
    
    private Button backBtn;
    private Button addBtn;
    private Button addBingLiBtn;
    private Dialog progressDialog;

    /**
     * Display labels for the friend picker, rebuilt on each successful friend lookup in the same
     * order as data.
     */
    List<String> contacts = new ArrayList<String>();
    /**
     * Friend list from the last non-empty lookup. MessageRunnable replaces it, and the picker and
     * addFriendRunnable read it.
     */
    private List<com.lanlalix.jzxx.entity.Message> data = new ArrayList<com.lanlalix.jzxx.entity.Message>();
    
    /**
     * Position chosen in the friend picker. addFriendRunnable reads this index from data, and the
     * picker preselects it the next time it opens.
     */
    private int indexs = 0;
    /**
     * Captured once when the activity is created, so the date picker always opens on that day.
     */
    Calendar calendar = Calendar.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        //加载视图
        setContentView(R.layout.dianzibingli_add_layout);
        //加载控件
        this.initView();
        // Both init methods look up views by id, so they must run after setContentView.
        this.initInputBox();
    }
    /**
     * 加载控件事件
     */
    public void initView(){
        backBtn = (Button)findViewById(R.id.second_nav_back);
        addBtn = (Button)findViewById(R.id.add_btn);
        addBingLiBtn = (Button)findViewById(R.id.addbingli_btn);
        
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        addBingLiBtn.setOnClickListener(this);
    }
    /**
     * 初始化输入框
     */
    public void initInputBox(){
        mobileEdit = (EditText)findViewById(R.id.mobile_edit);
        // 设置默认手机号码
        mobileEdit.setText(this.getLastPhoneNumber());
        nameEdit = (EditText)findViewById(R.id.name_edit);
        //姓名框可获取焦点
        nameEdit.setFocusable(true);
        ageEdit = (EditText)findViewById(R.id.age_edit);
        hospitalEdit = (EditText)findViewById(R.id.hospital_edit);
        timeEdit = (EditText)findViewById(R.id.time_edit);
        departmentsEdit = (EditText)findViewById(R.id.departments_edit);
        doctorEdit = (EditText)findViewById(R.id.doctor_edit);
        descriptionEdit = (EditText)findViewById(R.id.description_edit);
        
        //点击只能时间选择
        timeEdit.setInputType(android.text.InputType.TYPE_NULL);
        // TYPE_NULL keeps the soft keyboard away, so the time field can only be filled through the
        // date picker that onTouch opens.
        timeEdit.setOnTouchListener(this);
    }

    
    @Override
    public void onClick(View view) {
        
        switch (view.getId()) {
            case R.id.second_nav_back:// 后退
                finish();
                // finish() only schedules the close, so this flag is still set. onBackPressed sets
                // the same flag, so both ways out mark it.
                DianZiBingLiActivity.isUpdated = true;
                break;
            case R.id.addbingli_btn: { //加载到好友
                // A new progress dialog is created for each lookup and stored in progressDialog,
                // which otherhandler dismisses. The spinning animation runs on the dialog's
                // progress_img view.
                progressDialog = DialogUtil.createProgressDialog(this, "正在查询好友，请稍后...");
                ImageView img2 = (ImageView)progressDialog.findViewById(R.id.progress_img);
                Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
                img2.startAnimation(operatingAnim);
                progressDialog.show();
                // 线程获取朋友资料
                Thread messtherad = new Thread(new MessageRunnable(Setting.MESSAGEACTION, "myFriend"));
                messtherad.start();
                break;
            }
                
            case R.id.add_btn://验证添加
                
                // With no network, nothing is validated or sent.
                if(!hasNetWork()){
                    Toast.makeText(this, "您还没有连接网络哦", 1000).show();
                }else{
                    // 检查字段内容，进行空和合法性验证
                    if(checkInputBox()){
                        // Reached only after validation passes. On failure checkInputBox has
                        // already shown its own toast and no dialog is created.
                        progressDialog = DialogUtil.createProgressDialog(this, "保存数据，请稍后...");
                        ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
                        Animation operatingAnimr = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
                        img.startAnimation(operatingAnimr);
                        progressDialog.show();

                        // 启动线程，进行数据保存
                        Thread thread = new Thread(runnable);
                        // The save result comes back through handler, which dismisses the dialog
                        // created just above.
                        thread.start();
                      
                    }
                }
                break;
            default:
            
                break;
     
        }
    }
    
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 both show the server's message from msg.obj, for acceptance and
            // refusal alike, and code 3 covers exceptions. Saves and friend additions share this
            // handler, so each ends by dismissing whichever dialog progressDialog currently holds.
            switch (msg.what) {
            case 1:
                progressDialog.dismiss();
                Toast.makeText(DianZiBingLiAddActivity.this, (String) msg.obj, 2000).show();
                break;
            case 2:
                progressDialog.dismiss();
                Toast.makeText(DianZiBingLiAddActivity.this, (String) msg.obj, 2000).show();
                break;
            case 3:
                progressDialog.dismiss();
                Toast.makeText(DianZiBingLiAddActivity.this, "网络异常", 2000).show();
                break;
            default:
                break;
            }
        }
    };
    //验证方法
    public boolean checkInputBox(){
        // Checks run in order and stop at the first failure, so at most one toast appears.
        // Example: a 10-character mobile fails first even if every other field is empty, and age
        // "151" passes the numeric check but fails the >150 check. The description field is never
        // checked and may be empty.
        boolean checked = false;
        if(mobileEdit.getText().toString().length()<11){
            this.showMessage("【电话号码】错误！");
        }else if("".equals(nameEdit.getText().toString())){
            this.showMessage("【姓名】不能为空！");
        }else if("".equals(ageEdit.getText().toString())){
            this.showMessage("【年龄】不能为空！");
        }else if(!NumberUtil.isNumberic(ageEdit.getText().toString())){
            this.showMessage("【年龄】不是数字！");
        }else if(Double.parseDouble(ageEdit.getText().toString())>150){
            this.showMessage("【年龄】好像没有这么老的人吧？");
        }else if("".equals(hospitalEdit.getText().toString())){
            this.showMessage("【就诊医院】不能为空！");
        }else if("".equals(timeEdit.getText().toString())){
            this.showMessage("【就诊时间】不能为空！");
        }else if("".equals(doctorEdit.getText().toString())){
            this.showMessage("【主治医生】不能为空！");
        }else if("".equals(departmentsEdit.getText().toString())){
            this.showMessage("【病情】为空，请输病情！");
        }else{
            checked = true;
        }
        return checked;
    }
    
    public void showMessage(String msg){
        Toast.makeText(this, msg, 1000).show();
    }
    //保存病历线程
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // getLoginUser() supplies the owner id. The other eight values are sent exactly as
            // typed, with no trimming.
            BasicNameValuePair user_id = new BasicNameValuePair("bingli_user_id", String.valueOf((getLoginUser().getUserId())));
            BasicNameValuePair name = new BasicNameValuePair("bingli_name", nameEdit.getText().toString());
            BasicNameValuePair age = new BasicNameValuePair("bingli_age", ageEdit.getText().toString());
            BasicNameValuePair mobile = new BasicNameValuePair("bingli_mobile", mobileEdit.getText().toString());
            BasicNameValuePair hospital = new BasicNameValuePair("bingli_hospital", hospitalEdit.getText().toString());
            BasicNameValuePair time = new BasicNameValuePair("bingli_time", timeEdit.getText().toString());
            BasicNameValuePair departments = new BasicNameValuePair("bingli_departments", departmentsEdit.getText().toString());
            BasicNameValuePair doctor = new BasicNameValuePair("bingli_doctor", doctorEdit.getText().toString());
            BasicNameValuePair description = new BasicNameValuePair("bingli_description", descriptionEdit.getText().toString());
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(user_id);
            params.add(name);
            params.add(age);
            params.add(mobile);
            params.add(hospital);
            params.add(time);
            params.add(departments);
            params.add(doctor);
            params.add(description);
            try {
                // The reply is read twice: massageFromJson gives the toast text, and
                // resultFromJson chooses between code 1 and code 2.
                String resultJson = HttpRequest.sendPostRequest(Setting.BINGLIADD, params);
                Message msg = new Message();
                String massage = JsonUtil.massageFromJson(resultJson);
                boolean status = JsonUtil.resultFromJson(resultJson);
                if(status){
                    msg.what = 1;
                    msg.obj = massage;
                    handler.sendMessage(msg);
                }else{
                    msg.what = 2;
                    msg.obj = massage;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception here, including one from the JSON helpers, becomes code 3 with a
                // generic network message.
                handler.sendEmptyMessage(3);
            }
        }
    };
    
    /**
     * 文本输入框触摸事件
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Opens the date picker only when the finger lifts, so one tap shows one dialog and not
        // one per touch event.
        switch (view.getId()) {
            case R.id.time_edit:
                // 时间选择
                if(event.getAction() == MotionEvent.ACTION_UP){
                   //时间选择
                    DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1. Parts are not
                            // zero-padded, so month index 0 with day 7 is written as "-1-7" after
                            // the year.
                            timeEdit.setText(String.valueOf(year)+"-"+(month+1)+"-"+String.valueOf(dayOfMonth));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePicker.show();
                }
                break;
    
            default:
                
                break;
        }
        
        // Returning false leaves the touch unconsumed, so the EditText still receives it as usual.
        return false;
    }
   
    // 保存朋友病历信息线程
        private Runnable addFriendRunnable = new Runnable() {
            @Override
            public void run() {
                BasicNameValuePair userid = new BasicNameValuePair("bingli_user_id", String.valueOf((getLoginUser().getUserId())));
                // The picker sets indexs just before starting this thread, so data.get(indexs) is
                // the friend that was chosen.
                BasicNameValuePair bingli_mobile = new BasicNameValuePair("bingli_mobile", data.get(indexs).getMsgReceiveMobile());
                BasicNameValuePair bingli_name = new BasicNameValuePair("bingli_name", data.get(indexs).getMsgReceiveName());
                // Unlike the save request, this one carries an action field and goes to
                // Setting.BINGLIUSEEACTION.
                BasicNameValuePair action = new BasicNameValuePair("action", "addBingLiUser");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(userid);
                params.add(bingli_mobile);
                params.add(bingli_name);
                params.add(action);
                try {
                    String resultJson = HttpRequest.sendPostRequest(Setting.BINGLIUSEEACTION, params);
                    Message msg = new Message();
                    String massage = JsonUtil.massageFromJson(resultJson);
                    boolean status = JsonUtil.resultFromJson(resultJson);
                    if(status){
                        msg.what = 1;
                        msg.obj = massage;
                        handler.sendMessage(msg);
                    }else{
                        msg.what = 2;
                        msg.obj = massage;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        };

        /**
         * Fetches friends by GET, sending the sender's mobile and the given action, and maps the
         * result to otherhandler codes: 2 when the list is stored in data, 3 for an empty reply or
         * empty list, 5 when parsing returns null, and 4 on exception.
         */
        class MessageRunnable implements Runnable {
            private String url;
            private String action;

            public MessageRunnable(String url, String action) {
                this.url = url;
                this.action = action;
            }

            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                // 添付发送者手机号码
                params.put("send_mobile", DianZiBingLiAddActivity.this.getLastPhoneNumber());
                params.put("action", action);
                try {
                    String json = HttpRequest.sendGetRequest(url, params);
                    if (!StringUtil.isEmpty(json)) {
                        // This local list shadows the field. The field is replaced only when the
                        // list is non-empty, so an empty or failed lookup keeps the previous
                        // friends.
                        List<com.lanlalix.jzxx.entity.Message> data = JsonUtil.getMessageFromJson(json);

                        if (null == data) {
                            otherhandler.sendEmptyMessage(5);
                        } else {
                            if (data.size() == 0) {
                                otherhandler.sendEmptyMessage(3);
                            } else {
                                DianZiBingLiAddActivity.this.data = data;
                                otherhandler.sendEmptyMessage(2);
                            }
                        }
                    } else {
                        otherhandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    otherhandler.sendEmptyMessage(4);
                    e.printStackTrace();
                }
            }
        }
        
        //处理好友信息查询结果
        private Handler otherhandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Labels are built as name(mobile) in the same order as data, so the position
                // picked in the dialog maps straight to data in addFriendRunnable.
                case 2:
                    progressDialog.dismiss();
                        new HealthInfoAddShowContactsAdapter(data, DianZiBingLiAddActivity.this);
                        
                        contacts = new ArrayList<String>();
                        for (com.lanlalix.jzxx.entity.Message msgs : data) {
                            contacts.add(msgs.getMsgReceiveName() + "(" + msgs.getMsgReceiveMobile() + ")");
                        }
                        
                        contacts.toArray();
                        //将联系人格式化成数组
                        String[] array = new String[contacts.size()];
                        // toArray fills the array that is passed in, which is already sized to the
                        // label count.
                        array = contacts.toArray(array);
                        // The current indexs is preselected. Tapping an item records it, starts
                        // the add at once and closes the dialog; there is no separate confirm
                        // step, and Cancel only closes.
                        new AlertDialog.Builder(DianZiBingLiAddActivity.this).setTitle("请选择好友").setIcon(R.drawable.moreitems_setting_icon)
                                .setSingleChoiceItems(array, indexs, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        indexs = which;
                                        Thread addfriend = new Thread(addFriendRunnable);
                                        addfriend.start();
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
                    break;
                case 3:
                    progressDialog.dismiss();
                    // An empty reply or an empty friend list leads to showAddFriendDialog instead
                    // of a picker.
                    showAddFriendDialog();
                    break;
                case 4:
                    progressDialog.dismiss();
                    Toast.makeText(DianZiBingLiAddActivity.this, getString(R.string.internet_error), 1000).show();
                    break;
                case 5:
                    progressDialog.dismiss();
                    Toast.makeText(DianZiBingLiAddActivity.this, "远程服务器错误！请重新尝试", 1000).show();
                    break;
                }
            };
        };
        
      //返回销毁监听
        public void onBackPressed() {
            super.onBackPressed();
            // Mirrors the back button in onClick: the flag is set after the normal back handling.
            DianZiBingLiActivity.isUpdated = true;
        };

}
