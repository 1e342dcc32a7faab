/*
 * Registers the device with a two-part product serial and the phone's line number. Tapping OK
 * checks the consent box and both serial fields, joins the serial parts with a hyphen and calls
 * login. login fills the shared m_http and m_httpParams, then runs GetXmlDataTask so the POST
 * happens off the UI thread. The task hands the response to CompleteXmlDataList, which turns the
 * XML into a map through Xml2HashMap and branches on its result code. On success it stores the
 * user id and serial in GlobalVar and SharedPreferences, then opens NoticeActivity and closes this
 * screen.
 */
package com.telvitec.ordakorea.babywordworldplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitec.common.go4dHTTP;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

public class RegisterActivity extends Activity {

    /**
     * Created anew on each login call and read by doInBackground on the worker thread.
     */
    private go4dHTTP m_http;
    /**
     * Form fields for the POST; they must be filled before the task is executed.
     */
    private ArrayList<NameValuePair> m_httpParams;
    /**
     * Used both by the HTTP client and to turn the response string back into bytes for XML
     * parsing.
     */
    private String m_encoding = "UTF-8";
    /**
     * A new task is built for every login because an AsyncTask instance can be executed only once.
     */
    private GetXmlDataTask m_getXmlDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        final EditText et_SerialNumber1 = (EditText) findViewById(R.id.et_serialNumber1);
        final EditText et_SerialNumber2 = (EditText) findViewById(R.id.et_serialNumber2);
        final CheckBox cb_PolicyAgree   = (CheckBox) findViewById(R.id.cb_agree);
        TextView tv_PrivacyPolicy = (TextView) findViewById(R.id.tv_privacyPolicy);
        ImageButton bt_OK = (ImageButton) findViewById(R.id.btn_ok);

        // Hint to the keyboard that both serial fields should open in English input mode.
        et_SerialNumber1.setPrivateImeOptions("defaultInputmode=english;");
        et_SerialNumber2.setPrivateImeOptions("defaultInputmode=english;");

        // Consent starts unchecked each time the screen is created, so the user must tick it
        // again.
        cb_PolicyAgree.setChecked(false);
        tv_PrivacyPolicy.setMovementMethod(new ScrollingMovementMethod());

        bt_OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String serialNumber1 = et_SerialNumber1.getText().toString();
                String serialNumber2 = et_SerialNumber2.getText().toString();

                boolean bChecked = cb_PolicyAgree.isChecked();
                // Consent is checked before the serial fields, so if both checks fail only the
                // consent alert is shown.
                if (bChecked != true)
                {
                    AlertMsg("개인정보처리(취급)방침에 동의를 하셔야\n본 서비스를 이용할 수 있습니다.");
                    return;
                }

                if (serialNumber1.length() == 0 || serialNumber2.length() == 0)
                {
                    AlertMsg("제품 번호를 입력하세요.");
                    return;
                }

                // For example, "AB12" and "CD34" become "AB12-CD34".
                serialNumber1 = serialNumber1 + "-" + serialNumber2;
                login(serialNumber1);
            }
        });
    }

    private void login(String serialNumber) {
        TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A null number becomes an empty string, so the phone_number parameter is still sent.
        String cid = mgr.getLine1Number();
        if (cid == null)
            cid = "";
        // Convert the international Korean prefix to the domestic form
        if(cid.indexOf("+") != -1)
            cid = cid.replace("+82", "0");

        // Each tap builds its own client, parameter list and task.
        m_http = new go4dHTTP();
        m_httpParams = new ArrayList<NameValuePair>();
        m_getXmlDataTask = new GetXmlDataTask();

        m_httpParams.add(new BasicNameValuePair("phone_number", cid));
        m_httpParams.add(new BasicNameValuePair("serial_number", serialNumber));

        // Must be set before execute, because the background thread uses m_http as it is at that
        // point.
        m_http.m_encoding = m_encoding;
        // The URL arrives in doInBackground as params[0].
        m_getXmlDataTask.execute(GlobalVar.gLoginURL);
    }

    /**
     * Shows a dialog with one button that only closes it; every validation and server error
     * message goes through here.
     */
    private void AlertMsg(String msg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("알림");
        ad.setMessage(msg);
        ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });

        ad.show();
    }

    /**
     * Runs on the UI thread. If the response is null, nothing is shown. If result is missing or
     * not numeric, parseInt throws and the catch shows the connection toast. Codes not listed in
     * the switch show nothing.
     */
    private void CompleteXmlDataList(String tmpData) {
        if (tmpData != null) {
            try {
                HashMap<String, String> hmLogin = Xml2HashMap(tmpData);
                // For example, <result>3</result> gives 3, which selects the
                // already-registered-product alert.
                int result = Integer.parseInt(hmLogin.get("result"));

                // Code 0 is success. Codes 1–5 and 99 each show a fixed message, and codes 2, 3, 4
                // and 99 add the customer-center number.
                switch (result)
                {
                    case 0: {
                        GlobalVar.gUserId = hmLogin.get("user_id");
                        GlobalVar.gSerialNumber = hmLogin.get("serial_number");

                        SharedPreferences prefs = getSharedPreferences("prefs", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The clear removes every other key in "prefs", so afterwards the file
                        // holds only the serial and the certification flag.
                        editor.clear();
                        editor.putString("SerialNumber", GlobalVar.gSerialNumber);
                        editor.putBoolean("CertificationFlag", true);
                        // commit writes synchronously, so the values are saved before the activity
                        // is left.
                        editor.commit();

                        Intent intent = new Intent(this, NoticeActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so Back from the
                        // notice screen does not return to registration.
                        finish();
                    }
                    break;

                    case 1:
                        AlertMsg("잘못된 파라메터 입니다.");
                        break;

                    case 2:
                        AlertMsg("이미 등록된 휴대전화번호입니다.\n고객센터("+ GlobalVar.gCustomerCenter + ")에 문의하세요.");
                        break;

                    case 3:
                        AlertMsg("이미 등록된 제품번호입니다.\n고객센터("+ GlobalVar.gCustomerCenter + ")에 문의하세요.");
                        break;

                    case 4:
                        AlertMsg("제품번호가 유효하지 않습니다.\n다시 제품 번호를 확인해 주세요.\n그래도 같은 문제가 발생하면\n고객센터("+ GlobalVar.gCustomerCenter + ")에\n문의해 주세요.");
                        break;

                    case 5:
                        AlertMsg("고객 등록에 실패 하였습니다.\n다시 시도하세요.");
                        break;

                    case 99:
                        AlertMsg("알수없는 오류입니다.\n고객센터("+ GlobalVar.gCustomerCenter + ")에\n문의하세요.");
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(RegisterActivity.this, "인터넷 연결 상태가 좋지 않습니다.\n다시 실행하여 주세요.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The response string is passed unchanged from the worker thread to CompleteXmlDataList on the
     * UI thread.
     */
    private class GetXmlDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String theURL = params[0];
            return m_http.SendPost(theURL, m_httpParams);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CompleteXmlDataList(result);
            } catch (Exception e) {
                // Exceptions raised while handling the response are only logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the text of the first ver, result, serial_number and user_id elements found anywhere
     * under the root, in that order. A missing or empty element throws; the catch shows the
     * exception message and returns a map with only the keys read before that point. The returned
     * map is never null.
     */
    private HashMap<String, String> Xml2HashMap(String tmpData) {
        HashMap<String, String> hm = new HashMap<String, String>();

        try {
            DocumentBuilderFactory docBF = DocumentBuilderFactory.newInstance();
            // Entity references are left unexpanded in the parsed tree.
            docBF.setExpandEntityReferences(false);
            DocumentBuilder docB = docBF.newDocumentBuilder();

            InputStream is = new ByteArrayInputStream(tmpData.getBytes(m_encoding));
            Document doc = docB.parse(is);

            hm.put("ver",
                    doc.getDocumentElement().getElementsByTagName("ver")
                            .item(0).getFirstChild().getNodeValue());
            hm.put("result",
                    doc.getDocumentElement().getElementsByTagName("result")
                            .item(0).getFirstChild().getNodeValue());
            hm.put("serial_number",
                    doc.getDocumentElement().getElementsByTagName("serial_number")
                            .item(0).getFirstChild().getNodeValue());
            hm.put("user_id",
                    doc.getDocumentElement().getElementsByTagName("user_id")
                            .item(0).getFirstChild().getNodeValue());

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return hm;
    }
}
