/*
 * Lets the user pick exactly one recipient to forward a note to for supervision, reusing the
 * person picker of SelectPersonListActivity. onCreate reads the note's baseguid and title from the
 * intent extras. The OK button then checks the users gathered in the shared MyApplication
 * selection, and NotePaperSendToSuperviseFile builds an item XML and a header XML and sends them
 * through ReceivWebServiceAccess. The service reply is posted to the inherited handler as a
 * Message, and onDestroy empties the shared selection.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.factory.ReceivWebServiceAccess;
import com.android.yawei.jhoa.ui.CustomProgressDialog;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;

/**
 * 便签转督查收件人选择窗口
 */
public class NotePaperToSuperviseActivity extends SelectPersonListActivity {
    /**
     * Both fields are set once in onCreate from the intent extras and are later embedded in the
     * request XML.
     */
    private String fileGuid;// 文档Guid
    private String title; // 文档标题
    private MyApplication application;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysExitUtil.AddActivity(this);
        application = (MyApplication) getApplication();
        fileGuid = this.getIntent().getExtras().getString("baseguid");
        title = this.getIntent().getExtras().getString("title");
        LinearLayout lin_ok = (LinearLayout) findViewById(R.id.LinOk);
        lin_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    ArrayList<User> selectuser = application.getSelectedUsers();
                    // An empty or null selection and a selection of two or more each show a toast
                    // and send nothing; only a list of exactly one user reaches the request.
                    if (selectuser != null && selectuser.size() > 0) {
                        if (selectuser.size() == 1) {
                            NotePaperSendToSuperviseFile(selectuser.get(0));
                        } else {
                            Toast.makeText(NotePaperToSuperviseActivity.this, "转督查只能选择一个接收人!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NotePaperToSuperviseActivity.this, "请选择接收人!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 便签转督查方法
     * @param user
     * @throws Exception
     */
    private void NotePaperSendToSuperviseFile(final User user) throws Exception {
        // progressDialog is the inherited field; it is shown before the request is sent, and this
        // method never dismisses it.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage("正在加载中,请稍后...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The free-text values (title, display name) go inside CDATA sections so characters such
        // as < or & do not break the XML; the guids are inserted as plain text.
        String _item = "<root><item>" + "<baseguid>"
                + fileGuid + "</baseguid>";
        _item += "<title><![CDATA[" + title + "]]></title>";
        _item += "<tousername><![CDATA[" + user.getDisplayName() + "]]></tousername>";
        _item += "<touserguid>" + user.getAdGuid() + "</touserguid>";
        _item += "</item></root>";

        // The sender identity comes from the stored keys cutoveradGuid and cutoverdisplayName,
        // with empty strings when nothing is stored.
        String _header = "<root><userguid><![CDATA["
                + SpUtils.getString(this, "cutoveradGuid", "") + "]]></userguid>";
        _header += "<username><![CDATA[" + SpUtils.getString(this, "cutoverdisplayName", "")
                + "]]></username>";
        _header += "<devicename><![CDATA[" + Constants.mobileName + "]]></devicename>";
        _header += "<title><![CDATA[" + title + "]]></title>";
        _header += "</root>";

        // The callback receives the raw service reply; it is wrapped in a Message with what set to
        // 3 and handed to the inherited handler, which decides what to do with it.
        ReceivWebServiceAccess.NotePaperSendToSuperviseFile(_item, _header,new WebService.Callback() {
            @Override
            public void handle(String result) {
                Message message = new Message();
                message.obj = result;
                message.what = 3;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The selection list lives in MyApplication rather than in this activity, so it is
            // cleared here or it would still be selected on the next picker screen.
            application.removeAllUser();
            SysExitUtil.RemoveActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
