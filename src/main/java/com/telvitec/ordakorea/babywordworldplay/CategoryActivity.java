/*
 * Shows thirteen category buttons and, once a video list has been fetched, opens
 * NormalPlayerActivity with the URL of the video that matches the pressed button. onCreate wires
 * the buttons and starts GetXmlDataTask, which posts an empty form to the step-1 URL on a
 * background thread. onPostExecute then hands the text to CompleteXmlDataList on the UI thread,
 * which flattens it with Xml2HashMap into indexed keys, fills m_VideoList and sets m_bLoadXML.
 * Clicks before that point, or for positions past the end of the list, do nothing, and the back
 * key asks for confirmation before ending the whole process.
 */
package com.telvitec.ordakorea.babywordworldplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telvitec.common.go4dHTTP;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CategoryActivity extends Activity {
///////////////////////////////////////////////////////////////////////////
// variable declaration
///////////////////////////////////////////////////////////////////////////
	private GetXmlDataTask m_getXmlDataTask;
	/**
	 * Created without m_toastActivity, so go4dHTTP shows no loading dialog and no failure toast
	 * for these requests; failures reach this class only as a null result.
	 */
	private go4dHTTP m_http;
	private String m_encoding = "UTF-8";
	/**
	 * Never filled, so every POST carries an empty form body.
	 */
	private ArrayList<NameValuePair> m_httpParams;
	/**
	 * Set only after a non-empty list is parsed; every click handler checks it, so taps during
	 * loading or after a failed load are ignored.
	 */
	private boolean m_bLoadXML = false;
	/**
	 * Appended to in document order by CompleteXmlDataList; button N reads entry N-1.
	 */
	private ArrayList<VideoListItem> m_VideoList;	
	
///////////////////////////////////////////////////////////////////////////
// Activity   
///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		ImageButton btnCategory1 = (ImageButton)(findViewById(R.id.button1));
		ImageButton btnCategory2 = (ImageButton)(findViewById(R.id.button2));
		ImageButton btnCategory3 = (ImageButton)(findViewById(R.id.button3));
		ImageButton btnCategory4 = (ImageButton)(findViewById(R.id.button4));
		ImageButton btnCategory5 = (ImageButton)(findViewById(R.id.button5));
		ImageButton btnCategory6 = (ImageButton)(findViewById(R.id.button6));
		ImageButton btnCategory7 = (ImageButton)(findViewById(R.id.button7));
		ImageButton btnCategory8 = (ImageButton)(findViewById(R.id.button8));
		ImageButton btnCategory9 = (ImageButton)(findViewById(R.id.button9));
		ImageButton btnCategory10 = (ImageButton)(findViewById(R.id.button10));
		ImageButton btnCategory11 = (ImageButton)(findViewById(R.id.button11));
		ImageButton btnCategory12 = (ImageButton)(findViewById(R.id.button12));
		ImageButton btnCategory13 = (ImageButton)(findViewById(R.id.button13));
		
		btnCategory1.setOnClickListener(buttonOnClickListener1);
		btnCategory2.setOnClickListener(buttonOnClickListener2);
		btnCategory3.setOnClickListener(buttonOnClickListener3);
		btnCategory4.setOnClickListener(buttonOnClickListener4);
		btnCategory5.setOnClickListener(buttonOnClickListener5);
		btnCategory6.setOnClickListener(buttonOnClickListener6);
		btnCategory7.setOnClickListener(buttonOnClickListener7);
		btnCategory8.setOnClickListener(buttonOnClickListener8);
		btnCategory9.setOnClickListener(buttonOnClickListener9);
		btnCategory10.setOnClickListener(buttonOnClickListener10);
		btnCategory11.setOnClickListener(buttonOnClickListener11);
		btnCategory12.setOnClickListener(buttonOnClickListener12);
		btnCategory13.setOnClickListener(buttonOnClickListener13);
		
		m_VideoList = new ArrayList<VideoListItem>();
		m_http = new go4dHTTP();
		m_httpParams = new ArrayList<NameValuePair>();		
		m_getXmlDataTask = new GetXmlDataTask();

		// Must come before execute so that both the form encoding and the response decoding use
		// this activity's encoding.
		m_http.m_encoding = m_encoding;

		// One fetch per onCreate; an AsyncTask instance can run only once, so a reload needs a new
		// GetXmlDataTask.
		m_getXmlDataTask.execute(GlobalVar.gCategoryStep1URL);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Reacts only to the press, not the release, so one back press opens one dialog; returning
		// true stops the default back handling that would just finish this activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) { 		
		        AlertDialog.Builder ad=new AlertDialog.Builder(this); 
		        ad.setTitle("Quit");
		        ad.setMessage("Are you sure you want to quit?")
		          .setCancelable(false)		          
		          .setPositiveButton("Yes", new DialogInterface.OnClickListener() {		        	  
		        	  public void onClick(DialogInterface dialog, int id) {
		        		   // finish alone would leave the process alive; killProcess afterwards
		        		   // ends it outright.
		        		   finish();
		        		   
		        		   moveTaskToBack(true);
		        		   android.os.Process.killProcess(android.os.Process.myPid() );
		                  }
		                })
		          .setNegativeButton("No", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int id) {
		                   dialog.cancel();
		                  }
		              });
		        ad.show();
		        return true;
		}
		
		return super.onKeyDown(keyCode, event); 
	} 
	
///////////////////////////////////////////////////////////////////////////
// Define Function & Interface   
///////////////////////////////////////////////////////////////////////////		

	private OnClickListener buttonOnClickListener1 = new OnClickListener(){
        // The first button needs no size check because m_bLoadXML is true only when count was
        // non-zero, so index 0 exists.
        public void onClick(View v){
        	if(m_bLoadXML){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(0).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener2 = new OnClickListener(){
        public void onClick(View v){
        	// Each later button guards its index with size > index; with 5 videos, for example,
        	// buttons 6 to 13 are ignored.
        	if(m_bLoadXML && m_VideoList.size() > 1){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(1).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener3 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 2){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(2).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener4 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 3){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(3).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener5 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 4){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(4).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener6 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 5){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(5).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener7 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 6){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(6).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener8 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 7){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(7).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener9 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 8){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(8).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener10 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 9){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(9).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener11 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 10){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(10).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener12 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 11){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(11).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
    
    private OnClickListener buttonOnClickListener13 = new OnClickListener(){
        public void onClick(View v){
        	if(m_bLoadXML && m_VideoList.size() > 12){
	 			Intent intent = new Intent(CategoryActivity.this, NormalPlayerActivity.class);
	 			intent.putExtra("url",m_VideoList.get(12).m_VideoUrl);
	 			startActivity(intent);
        	}
        }
    };
        
///////////////////////////////////////////////////////////////////////////
// Define XML Process
///////////////////////////////////////////////////////////////////////////
		
	private class GetXmlDataTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params) {			
			// Runs off the UI thread, where the blocking SendPost is allowed; params[0] is the URL
			// passed to execute.
			String theURL = params[0];
			return m_http.SendPost(theURL, m_httpParams);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, which is why CompleteXmlDataList and Xml2HashMap can show
			// toasts; any exception that escapes is only printed.
			try {
				CompleteXmlDataList(result);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
		
	private void CompleteXmlDataList(String tmpData)
	{		
		// A null result, meaning any HTTP failure, is ignored silently and leaves the buttons
		// inert.
		if(tmpData != null)	{	
			try {
				HashMap<String,String> hm = Xml2HashMap(tmpData);
				// If parsing failed before count was stored, hm has no count key, so
				// parseInt(null) throws and the catch below shows the connection toast.
				int count = Integer.parseInt(hm.get("count"));
				
				////// gen arraylist
				if(count != 0){
					for (int i=0;i<count;i++){

						// Missing fields give null members; a data element without video_url, for
						// example, makes its button start the player with a null url extra.
						m_VideoList.add(new VideoListItem(hm.get("title["+i+"]"), hm.get("img_path["+i+"]"), hm.get("video_url["+i+"]")));	
					}				
					
					m_bLoadXML = true;				
				}
				
				else{
					// A well-formed document with no data elements lands here with a long toast,
					// and the buttons stay inert.
					Toast.makeText(getBaseContext(), "비디오 리스트가 없습니다.", Toast.LENGTH_LONG).show();
					m_bLoadXML = false;
				}
			} 
			
			catch (Exception e) {
				Toast.makeText(this, "인터넷 연결 상태가 좋지 않습니다. \n다시 실행하여 주세요.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Flattens each data element into keys of the form childName[index], each mapped to the text
	 * of that child. For example, the second data element's <title>Cat</title> becomes "title[1]"
	 * -> "Cat". count holds the number of data elements as a string.
	 */
	private HashMap<String,String> Xml2HashMap(String tmpData) {		
		HashMap<String,String> hm = new HashMap<String,String>();
		
		try {
			DocumentBuilderFactory docBF = DocumentBuilderFactory.newInstance();
			DocumentBuilder       docB = docBF.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(tmpData.getBytes(m_encoding));
			Document doc = docB.parse(is);     
	
			// getElementsByTagName searches all descendants, so nested data elements are counted
			// too, in document order.
			NodeList dataList = doc.getDocumentElement().getElementsByTagName("data");
			
			int count = 0;  
			
			hm.put("count", "0");  
			for(int i = 0; i < dataList.getLength(); i++) {
				Node dataItem = dataList.item(i);
				NodeList dataNodeList = dataItem.getChildNodes();    
				
				for(int j = 0; j < dataNodeList.getLength(); j++) {		    
					Node itemNode = dataNodeList.item(j);
					// Skips children that have no child node, such as whitespace text between
					// elements and empty elements like <title/>; only the first child's value is
					// kept, so mixed content keeps just its leading part.
					if (itemNode.getFirstChild() != null) {
						// A child name repeated within one data element overwrites the earlier
						// value, so the last one wins.
						hm.put(itemNode.getNodeName()+"["+i+"]", itemNode.getFirstChild().getNodeValue());
					}
				}
				
				count = count + 1;
			}     
			
			hm.put("count", Integer.toString(count));
			
			return hm;
		} 
		
		catch (Exception e) {
			// Shows the parser's message but still returns the map. Depending on where parsing
			// stopped, the map either lacks count, which leads to the connection toast, or still
			// holds "0", which leads to the empty-list toast.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		return hm;
	}
}
