/*
 * Shows one server-side contact and lets the user dial or delete its phone numbers, delete its
 * addresses, add new ones through other screens, change its sex, group and avatar, or delete the
 * whole contact. onCreate wires the views, takes the contact id from the launching intent and
 * starts loadContactRunnable, whose parsed ContactInfoData reaches bindData through
 * loadContactHandler. Each network call runs on a new Thread and reports by message code to a
 * Handler, passing results through shared fields such as contactData, spinnerItems and info rather
 * than in the message. Leaving compares the selected group and sex with the loaded data and posts
 * an update first when they differ.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.MemberAdapter;
import com.lanlalix.jzxx.adapter.MemberAddrAdapter;
import com.lanlalix.jzxx.entity.ContactInfoData;
import com.lanlalix.jzxx.entity.MemberAddress;
import com.lanlalix.jzxx.entity.MemberPhone;
import com.lanlalix.jzxx.entity.SpinnerPair;
import com.lanlalix.jzxx.util.AsyncImageLoader;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.FileUpLoader;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.ImgUtil;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人信息
 */
public class ContactEditActivity extends SuperActivity implements
        OnClickListener {
    /**
     * Parsed contact from the last successful load. It is written on the loader thread before the
     * success message is sent, and read by bindData, loadSpinnerData, groupKey and the leave
     * checks. It stays null until the first load succeeds.
     */
    private ContactInfoData contactData;

    private TextView name;
    private Button groupBtn;
    private ImageView userSexIv;
    // 头像加载工具类
    private AsyncImageLoader imageLoader;
    private TextView myPhone;
    private ListView phoneListView;
    private ListView addrListView;
    private Button addNum;
    private Button addAddress;
    private ImageView userAvatarIv;
    /**
     * Id taken from the "contactId" intent extra. Every request in this activity sends it as
     * contact_id, and it is passed on to the add-number and add-address screens.
     */
    private String contactId;

    /**
     * Request codes for startActivityForResult, which onActivityResult routes on. IMAGE_CUT is the
     * crop step that both avatar sources end in.
     */
    private static final int IMAGE_CUT = 0;
    private static final int IMAGE_CUT_USER = 2;
    private static final int IMAGE_CUT_PHOTO = 3;
    private static final int CONTACT_ADD_PHONE = 4;
    private static final int CONTACT_ADD_ADDRESS = 5;
    private static final int CONTACT_GROUP = 6;
    /**
     * Stays null until ContactGroupActivity returns result code 1. While it is null,
     * loadSpinnerData selects the contact's stored group instead.
     */
    private String groupId; // ContactGroupActivity 中选择的组


    private Bitmap imageBitmap = null;

    private RadioButton boyBtn;
    private RadioButton girlBtn;
    //显示截取框
    private DisplayMetrics dm;

    private Spinner groupSpinner;
    private ArrayAdapter<SpinnerPair> Spinneradapter;
    private Button delContactbtn;

    /**
     * sex holds "m" or "f" once chosen. It starts null so that bindData copies the server value.
     * After that the radio buttons own it, so a reload after deleting a phone keeps an unsaved
     * choice.
     */
    private String fullname, sex;
    private List<MemberPhone> phoneList = new ArrayList<MemberPhone>();
    private MemberAdapter phoneAdapter;
    private List<MemberAddress> addressesList = new ArrayList<MemberAddress>();
    private MemberAddrAdapter addressAdapter;
    private String address = "";
    private String phone = "";
    /**
     * Set on a long-press of a phone row and read by deletePhone, so it refers to the row whose
     * popup was opened last.
     */
    private Integer phoneId = 0;
    private String addressId = "";
    private Dialog delPhoneProgressDialog;
    private Dialog delAddressProgressDialog;
    private MemberPhone memberPhone = new MemberPhone();
    private MemberAddress addr = new MemberAddress();
    private Dialog delContactProgressDialog;

    /**
     * Starts as an empty array so loadSpinnerData can build an adapter before the group list
     * arrives. LoadGroupRunnable replaces it only when the server returns at least one group.
     */
    private SpinnerPair[] spinnerItems = new SpinnerPair[0];
    private Dialog progressDialog;
    /**
     * Holds whichever row popup was opened last. The phone and address popups both assign it, and
     * both onClick and the address-delete handler cases dismiss it.
     */
    protected PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.contact_edit_layout);

        imageLoader = new AsyncImageLoader();
        // Screen metrics, used later to size the crop output.
        dm = getResources().getDisplayMetrics();

        //初始化控件
        init();
        // showDialog only displays the dialog, so the rest of the setup still runs. Because flag
        // is true, either button then finishes the activity.
        if (!isLogin()) {
            showDialog("你还未登录", this, true);
        }
        // init must run before this point because loadData shows the progress dialog created
        // there. The contact id must also be set before loadContactRunnable reads it.
        getContactIdFrom();
        loadData();
    }

    // 加载数据
    public void loadData() {
        // Every branch of loadContactHandler dismisses this dialog. loadData runs again after a
        // successful phone or address delete, and when an add screen returns 1.
        progressDialog.show();
        Thread thread = new Thread(loadContactRunnable);
        thread.start();
    }

    public void getContactIdFrom() {
        Intent intent = this.getIntent();
        // A missing or empty "contactId" shows a dialog that closes the activity once it is
        // acknowledged.
        String contactIdTemp = intent.getExtras().getString("contactId");
        if (StringUtil.isNotEmpty(contactIdTemp)) {
            this.setContactId(contactIdTemp);
        } else {
            showDialog("联系人不存在", this, true);
        }
    }

    // 进行绑定数据
    private void bindData(ContactInfoData data) {
        // Runs on the main thread from loadContactHandler. A null contact leaves the screen
        // unchanged.
        if (data != null) {
            if (StringUtil.isNotEmpty(data.getFullname())) {
                name.setText(data.getFullname());
            } else {
                name.setText("全名未设置");
            }
            if (StringUtil.isNotEmpty(data.getRegister_phone_number())) {
                myPhone.setText(data.getRegister_phone_number());
            }
            // Copy the server sex only when the user has not picked one yet, so a reload does not
            // undo an unsaved radio-button choice.
            if (sex == null) {
                sex = data.getSex();
            }
            // Any value other than "f" or "m" leaves the sex icon as the layout set it.
            if ("f".equals(sex)) {
                userSexIv.setBackgroundResource(R.drawable.contact_female_24);
            } else if ("m".equals(sex)) {
                userSexIv.setBackgroundResource(R.drawable.contact_male_24);
            } else if (StringUtil.isEmpty(sex)) {
            }
            // Fresh adapters over the newly parsed lists. The long-click listeners index
            // addressesList and phoneList, so these fields must point at the same lists the
            // adapters show, or a position would pick the wrong row.
            addressesList = data.getAddress();
            addressAdapter = new MemberAddrAdapter(this, addressesList);
            addrListView.setAdapter(addressAdapter);
            phoneList = data.getPhones();
            phoneAdapter = new MemberAdapter(this, phoneList);
            phoneListView.setAdapter(phoneAdapter);

            try {
                // A null or empty URL shows the bundled default avatar. Otherwise AsyncImageLoader
                // delivers the drawable to the callback, which sets it on the avatar view.
                String imageUrl = data.getAvatar_url();
                if (imageUrl != null && !"".equals(imageUrl)) {
                    imageLoader.loadDrawable(imageUrl,
                            new AsyncImageLoader.ImageCallback() {

                                @Override
                                public void imageLoaded(Drawable imageDrawable,

                                                        String imageUrl) {
                                    userAvatarIv.setImageDrawable(imageDrawable);
                                }
                            });
                } else {
                    userAvatarIv.setImageResource(R.drawable.user_default_avatar);
                }
            } catch (Exception e1) {
                Log.e("头像", e1.getMessage());
            }
            // Apply the group selection now that contactData exists. The group list may have
            // arrived before the contact did, and loadSpinnerData skips selection while either one
            // is missing.
            loadSpinnerData();
        }
    }

    private void init() {
        // Created once here and reused by every loadData call.
        progressDialog = DialogUtil.createProgressDialog(this, "正在努力加载，请稍后...");
        addNum = (Button) this.findViewById(R.id.add_new_number);
        addAddress = (Button) this.findViewById(R.id.add_new_address);
        addNum.setOnClickListener(this);
        addAddress.setOnClickListener(this);
        userSexIv = (ImageView) this.findViewById(R.id.user_sex);
        myPhone = (TextView) this.findViewById(R.id.my_phone_tv);
        backbtn = (Button) this.findViewById(R.id.back_btn);
        backbtn.setOnClickListener(this);
        delContactbtn = (Button) this.findViewById(R.id.del_contact_btn);
        delContactbtn.setOnClickListener(this);
        groupBtn = (Button) this.findViewById(R.id.group_btn);
        groupBtn.setOnClickListener(this);
        name = (TextView) this.findViewById(R.id.my_account_name);
        phoneListView = (ListView) this
                .findViewById(R.id.my_account_number_list);
        // Tapping a number opens the dialer with it filled in, through ACTION_DIAL and a "tel:"
        // URI, without placing the call.
        phoneListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                memberPhone = phoneList.get(position);
                phone = memberPhone.getNumber();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
        // Remember the pressed number and its id for the popup's edit and delete buttons.
        // Returning true consumes the long press, so the tap listener does not also dial.
        phoneListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                memberPhone = phoneList.get(position);
                phone = memberPhone.getNumber();
                phoneId = memberPhone.getPhoneId();
                showNumPopwindow(view);
                return true;
            }
        });


        addrListView = (ListView) this.findViewById(R.id.my_account_address_list);
        // Same pattern for addresses: the pressed row's id is kept as a string for addressDetele.
        addrListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                addr = addressesList.get(position);
                address = addr.getAddress();
                addressId = addr.getAddressId() + "";
                showPopwindow(view);
                return true;
            }
        });
        userAvatarIv = (ImageView) findViewById(R.id.user_avatar);
        userAvatarIv.setOnClickListener(this);
        boyBtn = (RadioButton) this.findViewById(R.id.btn_boy);
        girlBtn = (RadioButton) this.findViewById(R.id.btn_girl);
        boyBtn.setOnClickListener(this);
        girlBtn.setOnClickListener(this);
        groupSpinner = (Spinner) findViewById(R.id.group_spinner);
        groupSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        // Start fetching the user's groups. onResume fetches again, so on first start two requests
        // run and each success rebuilds the spinner.
        loadSpinnerFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here means that returning from another screen, including
        // ContactGroupActivity, rebuilds the spinner and applies a newly chosen groupId.
        loadSpinnerFromServer();
    }

    /**
     * The request carries the logged-in number from getLastPhoneNumber as the mobile field.
     */
    private void loadSpinnerFromServer() {
        String url = "https://m.contacts.example/app/index.php?c=ContactGroup&a=getAllByUser";
        new Thread(new LoadGroupRunnable(url, this.getLastPhoneNumber())).start();
    }

    /**
     * Selection changes are not acted on here. The chosen group is read through groupKey only when
     * the user leaves the screen.
     */
    class SpinnerSelectedListener implements OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {

        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Posts mobile and expects JSON with status "1" and a data array of objects holding
     * contact_group_id and title. Each object becomes a SpinnerPair of key and title. For example,
     * data [{"contact_group_id":"3","title":"A"}] gives a spinnerItems of length 1 with key "3".
     */
    private class LoadGroupRunnable implements Runnable {
        private String url;
        private String mobile;

        public LoadGroupRunnable(String url, String mobile) {
            this.url = url;
            this.mobile = mobile;
        }

        @Override
        public void run() {
            try {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("mobile", mobile));
                String json = HttpRequest.sendPostRequest(url, pairs);
                System.out.println("ContactEdit==>group json" + json);
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getString("status").equals("1")) {
                    Message msg = new Message();
                    msg.what = 1;
                    String datajson = jsonObject.getString("data");
                    JSONArray jArray = new JSONArray(datajson);
                    // An empty array keeps the previous spinnerItems but still reports success.
                    if (jArray.length() > 0) {
                        spinnerItems = new SpinnerPair[jArray.length()];
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject groupObj = jArray.getJSONObject(i);
                            spinnerItems[i] = new SpinnerPair(groupObj
                                    .getString("contact_group_id"), groupObj
                                    .getString("title"));
                        }
                    }
                    // The array is filled on this thread and read on the main thread only after
                    // this message arrives, when code 1 rebuilds the spinner.
                    getcontactAllResultHandler.sendEmptyMessage(1);
                } else {
                    getcontactAllResultHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                // Network, HTTP and JSON errors all report -1. A status other than "1" reports 0.
                getcontactAllResultHandler.sendEmptyMessage(-1);
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on the main thread. Codes -1 and 0 only show a toast and keep the old spinner, while 1
     * rebuilds it from spinnerItems.
     */
    private Handler getcontactAllResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    Toast.makeText(ContactEditActivity.this, "网络异常,加载数据失败!", 2000)
                            .show();
                    break;
                case 0:
                    Toast.makeText(ContactEditActivity.this, "加载数据失败!", 2000)
                            .show();
                    break;
                case 1:
                    loadSpinnerData();
                    break;
            }
        }
    };

    // 重新加载listview
    public void reloadListView() {
        // Notifies only when a list has rows and its adapter exists, so the call does nothing
        // before bindData has created the adapters.
        if (phoneList.size() > 0 && phoneAdapter != null) {
            phoneAdapter.notifyDataSetChanged();
        }

        if (addressesList.size() > 0 && addressAdapter != null) {
            addressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared result handler. The background runnables set info or messageString before sending a
     * code, and each case reads that field. Codes -1, 4 and 5 end the base update, 1 to 3 the
     * avatar upload, 6 and 7 the phone delete, and 8 to 10 the address delete.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    DialogUtil.showMsgDialog((String) msg.obj,
                            ContactEditActivity.this, true);
                case -1:// 数据上传失败
                case 4:
                    finish();
                    break;
                case 7: // 删除电话联系人失败
                    // Each delete creates a new progress dialog in onClick, and these cases
                    // dismiss it.
                    delPhoneProgressDialog.dismiss();
                    Toast.makeText(ContactEditActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(ContactEditActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(ContactEditActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ContactEditActivity.this, messageString, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 8: //删除地址后刷新界面
                    delAddressProgressDialog.dismiss();
                    // After a successful delete, the whole contact is reloaded so both lists come
                    // back fresh from the server.
                    loadData();
                    Toast.makeText(ContactEditActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                // The base update was answered with status 0. The screen still closes, and the
                // server's info is shown.
                case 5:
                    finish();
                    Toast.makeText(ContactEditActivity.this, info, 2000)
                            .show();
                    break;
                case 6: //删除成功后刷新界面
                    delPhoneProgressDialog.dismiss();
                    loadData();
                    Toast.makeText(ContactEditActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    popupWindow.dismiss();
                    delAddressProgressDialog.dismiss();
                    Toast.makeText(ContactEditActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    popupWindow.dismiss();
                    delAddressProgressDialog.dismiss();
                    Toast.makeText(ContactEditActivity.this, info, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // 定义控件
    private Button backbtn;
    /**
     * Loads the contact with contact_id and mobile. On status 1 the whole response is parsed into
     * contactData before the message is sent. Any other status passes the server's info as
     * msg.obj, and any exception sends 3.
     */
    private Runnable loadContactRunnable = new Runnable() {

        @Override
        public void run() {
            String url = "https://m.contacts.example/app/index.php?&c=Contact&a=getOne";
            BasicNameValuePair contact_id = new BasicNameValuePair("contact_id",
                    getContactId());
            BasicNameValuePair mobile = new BasicNameValuePair("mobile",
                    getLastPhoneNumber());
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(contact_id);
            params.add(mobile);
            try {
                String resultJson = HttpRequest.sendPostRequest(url, params);
                Log.e("ContactEditActivity===>", resultJson);
                JSONObject jObj = new JSONObject(resultJson);
                int result = jObj.getInt("status");
                String info = jObj.getString("info");
                if (result == 1) {// 加载联系人成功
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = info;
                    contactData = JsonUtil.getContactDatafromJson(resultJson);
                    loadContactHandler.sendMessage(msg);
                } else {// 加载联系人信息失败
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = info;
                    loadContactHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadContactHandler.sendEmptyMessage(3);
            }
        }

    };
    /**
     * Every branch dismisses progressDialog. Code 1 binds the parsed contact, 0 shows the server's
     * info, and 3 shows the network error string.
     */
    private Handler loadContactHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressDialog.dismiss();
                    bindData(contactData);
                    break;
                case 3://网络异常
                    progressDialog.dismiss();
                    DialogUtil.showMsgDialog(getString(R.string.internet_error), ContactEditActivity.this, true);
                    break;
                case 0://加载数据失败
                    progressDialog.dismiss();
                    DialogUtil.showMsgDialog((String) msg.obj, ContactEditActivity.this, true);
                    break;
            }
        }

        ;
    };

    /**
     * Handles the screen's own buttons and also the buttons in both popups, since showPopwindow
     * and showNumPopwindow register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Without network the screen closes and no update is sent. With network, a changed
                // group or sex starts updateConactBaseRunable, and the screen closes only when the
                // handler receives -1, 4 or 5. Example: the loaded sex is "m" and the user taps
                // girl, so sex becomes "f" and the update is sent.
                if (hasNetWork()) {
                    if (!contactData.getContact_group_id().equals(groupKey()) || !contactData.getSex().equals(sex)) {
                        Thread thread = new Thread(updateConactBaseRunable);
                        thread.start();
                    } else {
                        finish();
                        overridePendingTransition(R.anim.slide_left_out, R.anim.slide_right_in);
                    }
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_left_out, R.anim.slide_right_in);
                }
                // Runs after every branch, including the one that only starts the update thread.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case R.id.del_contact_btn:
                // flag is false, so neither button finishes the activity. A successful
                // deleteContact navigates away instead.
                this.showDelContactDialog("确定要删除此联系人吗？", this, false);
                break;
            case R.id.user_avatar:
                showChangePhotoDialog();
                break;
            case R.id.btn_boy:
                // The two radio buttons are handled by hand: check one, uncheck the other, swap
                // the text colours and record the code that the update sends. Nothing reaches the
                // server until the user leaves.
                boyBtn.setChecked(true);
                girlBtn.setChecked(false);
                boyBtn.setTextColor(getResources().getColor(R.color.White));
                girlBtn.setTextColor(getResources().getColor(R.color.grav_color));
                sex = "m";
                break;
            case R.id.btn_girl:
                girlBtn.setChecked(true);
                boyBtn.setChecked(false);
                girlBtn.setTextColor(getResources().getColor(R.color.White));
                boyBtn.setTextColor(getResources().getColor(R.color.grav_color));
                sex = "f";
                break;
            case R.id.group_btn:
                // The chosen group comes back in onActivityResult as the "groupId" extra, with
                // result code 1.
                startActivityForResult(new Intent(this, ContactGroupActivity.class), CONTACT_GROUP);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.add_new_number:
                Map<String, String> param = new HashMap<String, String>();
                param.put("contactId", getContactId());
                // Refuses to open an add screen while no contact id is known.
                if (StringUtil.isEmpty(this.getContactId())) {
                    this.showDialog("联系人信息数据加载不成功", this, false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("contactId", getContactId());
                    intent.setClass(this, ContactAddNumActivity.class);
                    startActivityForResult(intent, CONTACT_ADD_PHONE);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.add_new_address:
                if (StringUtil.isEmpty(this.getContactId())) {
                    this.showDialog("联系人信息数据加载不成功", this, false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("contactId", getContactId());
                    intent.setClass(this, ContactAddressActivity.class);
                    startActivityForResult(intent,
                            CONTACT_ADD_ADDRESS);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            // 修改手机按钮的点击事件
            case R.id.phone_edit:
                // Passes the long-pressed number and the contact id to the add-number screen.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("contactId", getContactId());
                moveToActivity(ContactAddNumActivity.class, params, false);
                break;
            case R.id.phone_delete:
                // The popup is closed before the progress dialog appears. deletePhone then uses
                // the phoneId stored at the long press.
                popupWindow.dismiss();
                delPhoneProgressDialog = DialogUtil.createProgressDialog(this, "正在删除电话号码....");
                delPhoneProgressDialog.show();
                Thread thread = new Thread(deletePhone);
                thread.start();
                break;
            case R.id.phone_cancel:
                popupWindow.dismiss();
                break;
            case R.id.address_delete:
                // Same flow for addresses: addressDetele uses the addressId stored at the long
                // press.
                popupWindow.dismiss();
                delAddressProgressDialog = DialogUtil.createProgressDialog(this, "正在删除地址....");
                delAddressProgressDialog.show();
                Thread addressDeteleThread = new Thread(addressDetele);
                addressDeteleThread.start();
                break;
            case R.id.address_cancel:
                popupWindow.dismiss();
                break;
            default:
                break;

        }

    }


    /**
     * 更换头像的对话框显示
     */
    public void showChangePhotoDialog() {
        // Two-choice dialog. Gallery leads to selectImageFromPhoto and camera to selectFromCamera.
        // Both end in the crop step, and then the upload.
        final Dialog builder = new Dialog(this);
        builder.setTitle("请选择你的操作");
        builder.setContentView(R.layout.chose_photo_dialog);

        View userPhotoBtn = builder.findViewById(R.id.user_photo);
        View userCameraBtn = builder.findViewById(R.id.user_camera);
        userPhotoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                selectImageFromPhoto();
            }
        });
        userCameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                selectFromCamera();
            }
        });
        builder.show();
    }


    /**
     * 修改联系人基本信息
     */
    private Runnable updateConactBaseRunable = new Runnable() {

        @Override
        public void run() {
            // Sends the contact id, the group from groupKey, the text shown in the name field and
            // the current sex. Status 1 sends 4 and status 0 sends 5, and both close the screen.
            // Any other status sends no message.
            String url = "https://m.contacts.example/app/index.php?c=Contact&a=updateOne";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
            params.add(new BasicNameValuePair("contact_id", contactData.getContact_id()));
            params.add(new BasicNameValuePair("contact_group_id", groupKey()));
            params.add(new BasicNameValuePair("fullname", name.getText().toString()));
            params.add(new BasicNameValuePair("sex", sex));
            try {
                String result = HttpRequest.sendPostRequest(url, params);
                JSONObject jsonObject = new JSONObject(result);
                Integer status = jsonObject.getInt("status");
                if (status == 1) {
                    info = jsonObject.getString("info");
                    handler.sendEmptyMessage(4);
                } else if (status == 0) {
                    info = jsonObject.getString("info");
                    handler.sendEmptyMessage(5);
                }
            } catch (ClientProtocolException e) {
                handler.sendEmptyMessage(-1);
                e.printStackTrace();
            } catch (IOException e) {
                handler.sendEmptyMessage(-1);
                e.printStackTrace();
            } catch (JSONException e) {
                handler.sendEmptyMessage(-1);
                // A JSON error also closes the screen through -1, and additionally shows the
                // parser message as a toast.
                final String errorMessage = e.getMessage();
                // Toast 只能在主线程显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContactEditActivity.this,
                                errorMessage, 2000).show();
                    }
                });
            }
        }
    };

    private Runnable addressDetele = new Runnable() {
        @Override
        public void run() {
            // Deletes the address chosen by the last long press. Status 1 maps to 8, which reloads
            // the contact, and status 0 maps to 9. Any other status, and any exception, maps to 10
            // with the error text in info.
            String url = "https://m.contacts.example/app/index.php?c=ContactAddress&a=deleteOne";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
            params.add(new BasicNameValuePair("contact_id", getContactId()));
            params.add(new BasicNameValuePair("member_address_id",
                    addressId));
            try {
                String json = HttpRequest.sendPostRequest(url, params);
                JSONObject object = new JSONObject(json);
                Integer status = object.getInt("status");
                if (status == 1) {
                    info = object.getString("info");
                    handler.sendEmptyMessage(8);
                } else if (status == 0) {
                    info = object.getString("info");
                    handler.sendEmptyMessage(9);
                } else {
                    info = "系统异常";
                    handler.sendEmptyMessage(10);
                }
            } catch (ClientProtocolException e) {
                info = e.getMessage();
                handler.sendEmptyMessage(10);
                e.printStackTrace();
            } catch (IOException e) {
                info = e.getMessage();
                handler.sendEmptyMessage(10);
                e.printStackTrace();
            } catch (JSONException e) {
                info = e.getMessage();
                handler.sendEmptyMessage(10);
                e.printStackTrace();
            }
        }
    };

    private Runnable deletePhone = new Runnable() {
        @Override
        public void run() {
            // Deletes the number whose id phoneId holds. Status 1 maps to 6, which reloads the
            // contact, and every other outcome maps to 7.
            String url = "https://m.contacts.example/app/index.php?c=ContactPhone&a=deleteOne";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
            params.add(new BasicNameValuePair("member_phone_id", ""
                    + phoneId));
            params.add(new BasicNameValuePair("contact_id", getContactId()));
            try {
                String json = HttpRequest.sendPostRequest(url, params);
                JSONObject object = new JSONObject(json);
                Integer status = object.getInt("status");
                if (status == 1) {
                    info = object.getString("info");
                    handler.sendEmptyMessage(6);
                } else {
                    info = object.getString("info");
                    handler.sendEmptyMessage(7);
                }
            } catch (ClientProtocolException e) {
                info = e.getMessage();
                handler.sendEmptyMessage(7);
                e.printStackTrace();
            } catch (IOException e) {
                info = e.getMessage();
                handler.sendEmptyMessage(7);
                e.printStackTrace();
            } catch (JSONException e) {
                info = e.getMessage();
                handler.sendEmptyMessage(7);
                e.printStackTrace();
            }
        }
    };

    /**
     * Result text that a background thread writes just before sending a message. The handler case
     * reads it when it runs, so if two requests finish close together the last writer wins.
     */
    private String info = "";
    /**
     * Only the avatar upload writes this, for handler code 3.
     */
    private String messageString = "";

    /**
     * 上传头像: 上传的Runnable
     */
    private Runnable imageUploadRunnable = new Runnable() {
        @Override
        public void run() {
            // Saves the cropped bitmap to external storage first, then builds a File for the same
            // concatenated path, so the upload reads what was just written. With no bitmap,
            // nothing is sent.
            File file = null;
            if (imageBitmap != null) {
                ImgUtil.saveBitmapToSDCard(Environment.getExternalStorageDirectory()
                        + "/" + Setting.ROOT_PATH + Setting.PHOTO_PATH, Setting.PHOTO_NAME, imageBitmap);
                file = new File(Environment.getExternalStorageDirectory() + "/" + Setting.ROOT_PATH + Setting.PHOTO_PATH + Setting.PHOTO_NAME);
            }
            if (file != null) {
                Map<String, String> postMap = new HashMap<String, String>();
                // mobile and contact_id go as form fields alongside the file.
                postMap.put("mobile", getLastPhoneNumber() + "");
                postMap.put("contact_id", getContactId() + "");
                try {
                    String json = FileUpLoader
                            .upLoad(file, postMap,
                                    "https://m.contacts.example/app/index.php?c=Contact&a=updateAvatar"
                            );
                    JSONObject object = new JSONObject(json);
                    Integer status = object.getInt("status");
                    // info is read before branching, so both the success and the failure case have
                    // text. A status other than 0 or 1 sends no message.
                    info = object.getString("info");
                    if (status == 1) {
                        handler.sendEmptyMessage(1);
                    } else if (status == 0) {
                        handler.sendEmptyMessage(2);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    messageString = e.getMessage();
                    handler.sendEmptyMessage(3);
                }
            }
        }
    };

    protected void saveAvatarToServer() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // RESULT_OK is -1, so child screens here that return 1 fall past this branch into the
        // request-code checks below.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_CUT) {
                // The crop intent asked for return-data, so the bitmap arrives in the "data"
                // extra. It is rounded with radius 5, shown at once and uploaded on a new thread.
                imageBitmap = intent.getParcelableExtra("data");
                imageBitmap = ImgUtil.getRoundedCornerBitmap(imageBitmap, 5.0F);
                userAvatarIv.setImageBitmap(imageBitmap);
                Thread thread = new Thread(imageUploadRunnable);
                thread.start();
            } else if (requestCode == IMAGE_CUT_PHOTO) { //拍照上传
                // EXTRA_OUTPUT made the camera write its photo to temp.jpg, so that file is the
                // one cropped.
                File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                selectImageFromPhotograph(picture);
            } else if (requestCode == IMAGE_CUT_USER) { //从手机中上传
                // Gallery result: the content URI is resolved to a file path through the
                // MediaStore DATA column, and that file is cropped.
                Uri uri = intent.getData();

                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                File file = new File(path);
                selectImageFromPhotograph(file);
            }
        } else if (requestCode == CONTACT_ADD_PHONE) {
            switch (resultCode) {
                case 1:
                    this.loadData();
                    break;
            }

        } else if (requestCode == CONTACT_ADD_ADDRESS) {
            switch (resultCode) {
                case 1:
                    this.loadData();
                    break;
            }
        } else if (requestCode == CONTACT_GROUP && resultCode == 1) {
            // Only stores the id. The spinner shows it after onResume refetches the groups and
            // loadSpinnerData runs.
            groupId = intent.getStringExtra("groupId");
        }

    }

    /**
     * 从相册中获取头像
     */
    private void selectImageFromPhoto() {
        // ACTION_GET_CONTENT with an image type lets the user pick any image. The result arrives
        // under IMAGE_CUT_USER.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, IMAGE_CUT_USER);
    }

    /**
     * 从相机中获取头像
     */
    public void selectFromCamera() {//启动摄像功能，拍摄图片
        // Any old temp.jpg is deleted first, so the file cropped afterwards is the new photo.
        File file = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
        if (file.exists()) {
            file.delete();
        }

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));//指定存储路径，这样就可以保存原图了
        startActivityForResult(intent, IMAGE_CUT_PHOTO);
    }


    /**
     * 裁剪选中的图片
     *
     * @param picture
     */
    private void selectImageFromPhotograph(File picture) {
        // Asks the crop activity for a 1:1 output half the screen width wide, returned inline
        // under IMAGE_CUT. For example, a width of 1080 px gives 540 by 540.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(picture), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", dm.widthPixels / 2);
        intent.putExtra("outputY", dm.widthPixels / 2);

        intent.putExtra("return-data", true);

        startActivityForResult(intent, IMAGE_CUT);
    }


    public void loadSpinnerData() {
        // Rebuilds the adapter from spinnerItems on every call. It then selects the entry whose
        // key equals groupId, or the contact's stored group when groupId is null. Example: keys
        // "3" and "7", contact group "7" and groupId null give selection 1.
        Spinneradapter = new ArrayAdapter<SpinnerPair>(this,
                android.R.layout.simple_spinner_item, spinnerItems);
        Spinneradapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(Spinneradapter);
        Spinneradapter.notifyDataSetChanged();
        // Nothing is selected while contactData is null. If several keys match, the last match
        // wins, because the loop does not stop.
        for (int i = 0; i < spinnerItems.length; i++) {
            if (spinnerItems[i] != null && contactData != null) {
                if (spinnerItems[i].getKey().equals(
                        groupId != null ? groupId : contactData.getContact_group_id())) {
                    groupSpinner.setSelection(i);
                }
            }
        }

    }

    /**
     * 弹出修改地址对话框
     */
    private void showPopwindow(View view) {
        // The popup is inflated fresh for each long press. It is focusable and centred on the
        // screen, and its buttons report to onClick.
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.my_popwindow, null);

        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);

        popupWindow.update();

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // 设置按钮监听
        Button address_edit = (Button) contentView.findViewById(R.id.address_edit);
        Button address_delete = (Button) contentView.findViewById(R.id.address_delete);
        Button address_cancel = (Button) contentView.findViewById(R.id.address_cancel);
        address_edit.setOnClickListener(this);
        address_cancel.setOnClickListener(this);
        address_delete.setOnClickListener(this);
    }


    /**
     * Phone-row counterpart of showPopwindow, with edit, delete and cancel buttons.
     */
    private void showNumPopwindow(View view) {
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.my_num_popwindow, null);

        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);

        popupWindow.update();

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // 设置按钮监听
        Button phone_edit = (Button) contentView.findViewById(R.id.phone_edit);
        Button phone_delete = (Button) contentView.findViewById(R.id.phone_delete);
        Button phone_cancel = (Button) contentView.findViewById(R.id.phone_cancel);
        phone_edit.setOnClickListener(this);
        phone_cancel.setOnClickListener(this);
        phone_delete.setOnClickListener(this);
    }


    @Override
    public void showDialog(String msg, Activity activity, final boolean flag) {
        // Both buttons close the dialog, and when flag is true they also finish the activity.
        // Missing login, a missing contact id and failed loads use true.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setTitle("消息提示");
        builder.setPositiveButton("确 定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (flag) {
                            finish();
                        }
                    }
                });
        builder.setNegativeButton("取 消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (flag) {
                            finish();
                        }
                    }
                });
        builder.create().show();
    }

    public void showDelContactDialog(String msg, Activity activity, final boolean flag) {
        // Only the positive button starts deleteContact, on a new thread behind a progress dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setTitle("消息提示");
        builder.setPositiveButton("确 定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delContactProgressDialog = DialogUtil.createProgressDialog(ContactEditActivity.this, "正在删除....");
                        delContactProgressDialog.show();
                        Thread thread = new Thread(deleteContact);
                        thread.start();
                        if (flag) {
                            finish();
                        }
                    }
                });
        builder.setNegativeButton("取 消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (flag) {
                            finish();
                        }
                    }
                });
        builder.create().show();
    }


    private Runnable deleteContact = new Runnable() {
        @Override
        public void run() {
            // Status 1 sends 1. Any other status, and every exception, sends -1.
            String url = "https://m.contacts.example/app/index.php?c=Contact&a=delete";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
            params.add(new BasicNameValuePair("contact_id", getContactId()));
            try {
                String json = HttpRequest.sendPostRequest(url, params);
                JSONObject jsonObject = new JSONObject(json);
                Integer status = jsonObject.getInt("status");
                if (status == 1) {
                    delContactHandler.sendEmptyMessage(1);
                } else {
                    delContactHandler.sendEmptyMessage(-1);
                }
            } catch (ClientProtocolException e) {
                delContactHandler.sendEmptyMessage(-1);
                e.printStackTrace();
            } catch (IOException e) {
                delContactHandler.sendEmptyMessage(-1);
                e.printStackTrace();
            } catch (JSONException e) {
                delContactHandler.sendEmptyMessage(-1);
                e.printStackTrace();
            }
        }
    };

    /**
     * Case 1 dismisses the progress dialog, shows a toast and moves to ContactActivity. The other
     * cases leave the user on this screen.
     */
    Handler delContactHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    delContactProgressDialog.dismiss();
                    Toast.makeText(ContactEditActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                    moveToActivity(ContactActivity.class, true);
                    break;
                case 0:
                    delContactProgressDialog.dismiss();
                    Toast.makeText(ContactEditActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    delContactProgressDialog.dismiss();
                    Toast.makeText(ContactEditActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // A repeat count of 0 limits this to the first key-down of a held back key. It makes the
        // same comparison as the back button but without the network check. Returning true
        // consumes the key, so the screen waits for the update reply before closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!contactData.getContact_group_id().equals(groupKey()) || !contactData.getSex().equals(sex)) {
                Thread thread = new Thread(updateConactBaseRunable);
                thread.start();
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /** 选中的组；没有组时为联系人原来的组 */
    private String groupKey() {
        // getSelectedItem returns null when the adapter is empty, for example before any group has
        // loaded.
        SpinnerPair group = (SpinnerPair) groupSpinner.getSelectedItem();
        return group == null ? contactData.getContact_group_id() : group.getKey();
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * Read from several background threads. It is set once, in getContactIdFrom.
     */
    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public ContactInfoData getContactData() {
        return contactData;
    }

    public void setContactData(ContactInfoData contactData) {
        this.contactData = contactData;
    }
}
