/*
 * Shows the installed version, then after one second reads the device's line-1 phone number, sends
 * it to GlobalVar.gCheckLoginURL on a background task and routes the user by the XML reply.
 * CheckCertification fills the shared m_http and m_httpParams before starting GetXmlDataTask,
 * whose worker step sends them and whose UI-thread step passes the reply text to
 * CompleteXmlDataList. That method turns the reply into a map with Xml2HashMap and reads its
 * "result" value. 0 stores the user id and serial number in GlobalVar and opens NoticeActivity, 1
 * opens RegisterActivity, and 99 shows an alert.
 */
package com.telvitec.ordakorea.babywordworldplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitec.common.go4dHTTP;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

public class MainActivity extends Activity {

	/**
	 * m_http and m_httpParams are rebuilt in each CheckCertification call and read by the task's
	 * worker thread, so both must be set before execute.
	 */
	private GetXmlDataTask				m_getXmlDataTask;
	private ArrayList<NameValuePair>	m_httpParams;
	private go4dHTTP					m_http;

	/**
	 * Used both by the HTTP client and by Xml2HashMap, which turns the reply string back into
	 * bytes with this charset.
	 */
	private String						m_encoding = "UTF-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(getVersionName(this));

		// The Handler is made on the UI thread, so CheckCertification runs on the main thread
		// about 1000 ms after onCreate, with the version text already on screen.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CheckCertification();
			}
		}, 1000);
	}

	// 기기에 설치된 버전의 이름을 반환한다. ex)version 1.0.0
	public static String getVersionName(Context context) {
		PackageInfo pi = null;
		String versionTitle = "version ";
		String versionText = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionText = versionTitle + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure the method returns null, and onCreate passes that null to setText.
			versionText = null;
		}
		return versionText;
	}

	private void CheckCertification() {
		// 전화번호 읽기
		TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String cid = mgr.getLine1Number();
		// Only a "+82" prefix is rewritten, e.g. "+8210..." becomes "010..."; other numbers with
		// "+" pass through unchanged.
		if (cid.indexOf("+") != -1) {
			cid = cid.replace("+82", "0");
		}
		m_http = new go4dHTTP();
		m_httpParams = new ArrayList<NameValuePair>();

		m_getXmlDataTask = new GetXmlDataTask();
		m_httpParams.add(new BasicNameValuePair("phone_number", cid));
		
		// HTTP 인코딩 설정
		m_http.m_encoding = m_encoding;
		// An AsyncTask instance runs only once, which is why a new task is created per call; the
		// URL arrives as params[0].
		m_getXmlDataTask.execute(GlobalVar.gCheckLoginURL);
	}

	private class GetXmlDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String theURL = params[0];
			return m_http.SendPost(theURL, m_httpParams);
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the code below may start activities and show
			// toasts and dialogs.
			try {
				CompleteXmlDataList(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void CompleteXmlDataList(String tmpData) {
		// A null reply is ignored: no message is shown and this screen stays open.
		if (tmpData != null) {
			try {
				HashMap<String, String> hmLogin = Xml2HashMap(tmpData);
				// If Xml2HashMap failed before storing "result", parseInt(null) throws and the
				// catch below shows the connection toast.
				int result = Integer.parseInt(hmLogin.get("result"));

				// Codes other than 0, 1 and 99 match no case and leave this screen as it is.
				switch (result) {
					case 0: // 정식가입자 => 다음화면
						GlobalVar.gUserId = hmLogin.get("user_id");
						GlobalVar.gSerialNumber = hmLogin.get("serial_number");
						Intent intent = new Intent(MainActivity.this, NoticeActivity.class);
						startActivity(intent);
						// finish() takes this screen off the back stack, so Back from the next
						// screen does not return here.
						finish();
						break;
					case 1: // 가입되지 않은 사용자 => 가입 화면으로
						intent = new Intent(MainActivity.this, RegisterActivity.class);
						startActivity(intent);
						finish();
						break;
					case 99: // server error => 메세지 보임
						AlertMsg("알수없는 오류입니다.\n고객센터(" + GlobalVar.gCustomerCenter + ")에\n문의하세요.");
						break;
				}
			} catch (Exception e) {
				Toast.makeText(this, "인터넷 연결 상태가 좋지 않습니다.\n다시 실행하여 주세요.", Toast.LENGTH_LONG).show();
			}
		}
	}

	private HashMap<String, String> Xml2HashMap(String tmpData) {
		HashMap<String, String> hm = new HashMap<String, String>();
		try {
			DocumentBuilderFactory docBF = DocumentBuilderFactory.newInstance();
			// DTD를 막아 외부 엔티티 참조를 차단한다 (지원하지 않는 파서에서는 무시)
			try {
				docBF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder docB = docBF.newDocumentBuilder();

			InputStream is = new ByteArrayInputStream(tmpData.getBytes(m_encoding));
			Document doc = docB.parse(is);

			// Each value is the text of the first matching element. A missing tag or empty element
			// throws, skips the remaining puts and lands in the catch, so the returned map can be
			// partial or empty.
			hm.put("ver", doc.getDocumentElement().getElementsByTagName("ver").item(0).getFirstChild().getNodeValue());
			hm.put("result", doc.getDocumentElement().getElementsByTagName("result").item(0).getFirstChild().getNodeValue());
			hm.put("serial_number", doc.getDocumentElement().getElementsByTagName("serial_number").item(0).getFirstChild().getNodeValue());
			hm.put("user_id", doc.getDocumentElement().getElementsByTagName("user_id").item(0).getFirstChild().getNodeValue());
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return hm;
	}

	private void AlertMsg(String msg) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle("알림");
		ad.setMessage(msg);
		// Tapping OK only closes the dialog; the activity stays open.
		ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}
}
