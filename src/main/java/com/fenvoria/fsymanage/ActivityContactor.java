/*
 * Lets the user pick contacts of an organization from a list and returns the picks to the caller.
 * The org_id extra from the starting intent drives getContactList, whose result replaces mList and
 * refreshes the adapter. Each ContactInfo's type marks selection, with 0 meaning off and 1 meaning
 * on. Row clicks, select-all and clear-all update that type together with two parallel lists of
 * user ids and names. Confirm puts those lists on the starting intent as "contact" and
 * "contact_name" and returns RESULT_OK. An expired token triggers a re-login with stored
 * credentials and then a retry, or a jump to the login screen if the re-login fails.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.ContactInfo;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GetContactListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 *
 *
 */
public class ActivityContactor extends Activity {
    /**
     * Set in init and used as the context for dialogs, toasts and intents inside the anonymous
     * listeners.
     */
    private Activity mActivity;
    private ImageView img_back;
    private TextView btn_sure, btn_select_all, btn_delete_all;
    private ListView mListView;
    private MyAdapter mAdapter;
    private String org_id;
    private String mContent = "";
    /**
     * Starts empty, so getCount returns 0 until the contacts arrive. On success it is replaced by
     * the list from the callback.
     */
    private List<ContactInfo> mList = new ArrayList<ContactInfo>();
    /**
     * User ids of selected contacts, in the order they were picked, kept index for index with
     * mList_Contact_name.
     */
    private ArrayList<String> mList_Contact = new ArrayList<String>();
    /**
     * Names are removed by value, so the first equal name in the list is removed when a row is
     * deselected.
     */
    private ArrayList<String> mList_Contact_name = new ArrayList<String>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_contact);
        init();
    }
    /**
     * Order matters here. findView sets mListView for setAdapter, and mAdapter must exist before
     * getContact's success callback calls notifyDataSetChanged.
     */
    private void init() {
        mActivity = this;
        findView();
        setAdapter();
        getContact();
    }
    private void findView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        btn_sure = (TextView) findViewById(R.id.btn_sure);
        btn_select_all = (TextView) findViewById(R.id.btn_select_all);
        btn_delete_all = (TextView) findViewById(R.id.btn_delete_all);
        mListView = (ListView) findViewById(R.id.list_call);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first keeps select-all from adding duplicates, e.g. with 2 of 5
                // contacts already picked, the lists end with 5 entries, not 7.
                mList_Contact.clear();
                mList_Contact_name.clear();

                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setType(1);
                    mList_Contact.add(mList.get(i).getUser_id());
                    mList_Contact_name.add(mList.get(i).getUser_name());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        btn_delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mList_Contact.clear();
                mList_Contact_name.clear();
                // Every row's type is reset, while both selection lists were already emptied
                // above.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setType(0);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm only returns when at least one contact is picked. Otherwise it shows a
                // toast and the screen stays open.
                if (mList_Contact.size() > 0) {
                    // The starting intent is reused, so its extras, such as org_id, are sent back
                    // along with the picks.
                    Intent intent = getIntent();
                    intent.putStringArrayListExtra("contact", mList_Contact);
                    intent.putStringArrayListExtra("contact_name",
                            mList_Contact_name);

                    System.out.println("---setResult--->>"
                            + mList_Contact_name.size());
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();

                } else {
                    Util.showToast("请先选择联系人", mActivity);
                }
            }
        });
    }
    /**
     * Public, and called again from the re-login success path so the list is fetched with the new
     * token.
     */
    public void getContact() {
        org_id = getIntent().getStringExtra("org_id");
        final MyProgressDialog pd = new MyProgressDialog(mActivity,
                getResources().getString(R.string.data_updating));
        pd.setCancelable(false);
        pd.show();
        VehicleManagerWebService.getContactList(org_id, new GetContactListener() {
            @Override
            public void onSuccess(String code, String msg, List<ContactInfo> info) {
                pd.dismiss();
                // The adapter reads mList on every call, so swapping the reference and notifying
                // is enough to show the new rows.
                mList = info;
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void onError(String code, String msg) {
                pd.dismiss();
                Util.showToast(msg, mActivity);
            }
            @Override
            public void onTokenExpired() {
                pd.dismiss();
                String login_name = VehicleManagerWebService.getLoginName();
                String login_password = VehicleManagerWebService.getPassword();
                final MyProgressDialog pd = new MyProgressDialog(mActivity,
                        getResources().getString(R.string.logining));
                pd.setCancelable(false);
                pd.show();
                // The re-login uses the login name and password saved on the device.
                VehicleManagerWebService.login(login_name, login_password,
                        new LoginListener() {
                            @Override
                            public void onSuccess(String code, String msg) {
                                Util.showToast(getString(R.string.login_success),
                                        mActivity);
                                pd.dismiss();
                                getContact();
                            }

                            @Override
                            public void onError(String code, String msg) {
                                Util.showToast(msg, mActivity);
                                pd.dismiss();
                                // If the re-login fails, the saved credentials are cleared and the
                                // login screen opens. This activity then finishes without
                                // setResult, so the caller gets RESULT_CANCELED.
                                VehicleManagerWebService.saveToken("");
                                VehicleManagerWebService.saveLoginName("");
                                VehicleManagerWebService.savePassword("");
                                Intent in = new Intent(mActivity,
                                        ActivityLogin.class);
                                mActivity.startActivity(in);
                                mActivity.finish();
                            }
                        });
            }
        });
    }
    private void setAdapter() {
        mAdapter = new MyAdapter(mActivity);
        mListView.setAdapter(mAdapter);
    }
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, since ContactInfo supplies no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row view is inflated and its child views are cached in a Holder tag only when
            // there is no recycled view to reuse.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.call_list_item, null);
                holder.img_call = (ImageView) convertView.findViewById(R.id.img_select);
                holder.call_name = (TextView) convertView.findViewById(R.id.call_name);
                holder.call_number = (TextView) convertView.findViewById(R.id.call_phone);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // bean is rebound on every call, so the shared click listener acts on the contact the
            // row now shows.
            holder.bean = mList.get(position);
            holder.call_name.setText(holder.bean.getUser_name());
            holder.call_number.setText(holder.bean.getLogin_id());
            // A type other than 0 or 1 leaves the icon as the recycled view had it.
            if (holder.bean.getType() == 0) {
                holder.img_call.setVisibility(View.GONE);
            } else if (holder.bean.getType() == 1) {
                holder.img_call.setVisibility(View.VISIBLE);
            }
            // One listener serves every row and finds the row's contact through the Holder tag.
            convertView.setOnClickListener(mClick);
            return convertView;
        }

        private class Holder {
            ImageView img_call;
            TextView call_name, call_number;
            ContactInfo bean;
        }

        /**
         * Toggles one contact. It updates the icon directly instead of calling
         * notifyDataSetChanged, and adds the contact to or removes it from both selection lists.
         */
        View.OnClickListener mClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Holder holder = (Holder) view.getTag();
                if (holder.bean.getType() == 0) {
                    holder.bean.setType(1);
                    holder.img_call.setVisibility(View.VISIBLE);
                    mList_Contact.add(holder.bean.getUser_id());
                    mList_Contact_name.add(holder.bean.getUser_name());
                } else if (holder.bean.getType() == 1) {
                    holder.bean.setType(0);
                    holder.img_call.setVisibility(View.GONE);
                    // Removes the first element equal to this user id.
                    mList_Contact.remove(holder.bean.getUser_id());
                    mList_Contact_name.remove(holder.bean.getUser_name());
                }
            }

        };

    }

}
