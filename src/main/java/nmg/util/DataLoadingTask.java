/*
 * Posts a request through NMGHttpHelper on a background thread, turns the JSON reply into an
 * instance of the class given at construction, and reports to an IJsonAdapter: onBegin before the
 * work, onFinished with the task and result after it, onCancelled on cancellation. Arguments are
 * params[0] the URL, params[1] a field Map or a String paired with params[2], and an optional
 * Integer request type in params[3]. Each constructor supplies at most one extra: the Context
 * needed for caching HiliteData and UpdateBody replies, or the helper needed for IssueList
 * replies.
 */
package nmg.util;

import android.content.Context;
import android.os.AsyncTask;

import hk.fennolin.model.HiliteData;
import hk.fennolin.model.IssueDB;
import hk.fennolin.model.IssueDBList;
import hk.fennolin.model.IssueList;
import hk.fennolin.model.PreRequest;

import java.io.Serializable;
import java.util.Map;

import nmg.model.UpdateBody;

import org.json.JSONObject;

public class DataLoadingTask extends AsyncTask<Object,Integer,Serializable>{
	
	private static final String TAG = "DataLoadingTask";

	private IJsonAdapter mAdapter;
	
	private Class<? extends Serializable> mClass;
	private int mType = 0;
	private SQLiteHelperOrm helperOrm;
	private Context mContext;
	
	public DataLoadingTask(IJsonAdapter caller,Class<? extends Serializable> clazz){
		
		this.mAdapter = caller;
		this.mClass = clazz;
	}
	
	public DataLoadingTask(IJsonAdapter caller,
			Class<? extends Serializable> clazz, Context context) {
		this.mAdapter = caller;
		this.mClass = clazz;
		mContext = context;
	}

	public DataLoadingTask(IJsonAdapter caller,
			Class<? extends Serializable> clazz,SQLiteHelperOrm helperOrm) {
		this.mAdapter = caller;
		this.mClass = clazz;
		this.helperOrm = helperOrm;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		mAdapter.onCancelled();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Serializable doInBackground(Object... params) {
		
		try {
			
			String jsonString = null;
			// A null or non-Map params[1] takes the two-string post, which also reads params[2];
			// any exception, including one from a short array, ends in a null result.
			if(params[1] != null && params[1] instanceof Map<?, ?>){
				jsonString = NMGHttpHelper.post((String) params[0],(Map<String, String>) params[1]);
			}else{
				 jsonString = NMGHttpHelper.post((String) params[0],(String) params[1],(String) params[2]);
			}
			
			Serializable data = null;
			if(jsonString != null && NMGHttpHelper.getResponseCode() != -1){
				//请求类型
				if(params.length == 4 && params[3] != null){
					// Stays 0 unless exactly four arguments are given; read it through
					// getRequestType inside onFinished, after this background step has set it.
					mType = (Integer)params[3];
				}
				
				//进行JSON数据 反序列化
				Logger.i(TAG,"jsonString="+jsonString);
				//如果是issue list 要进行分类 转换成IssueDB list ，本地再去分类查询
				if(mClass.newInstance() instanceof IssueList){
					data = NMGDataParser.getBody(jsonString, mClass);
					data = formatIssueToIssueDB((IssueList)data);
				
				} else if(mClass.newInstance() instanceof PreRequest){
					JSONObject jo = new JSONObject(jsonString);
					JSONObject dataJo = jo.getJSONObject("data");
					PreRequest pre = new PreRequest();
					pre.time = dataJo.getString("time");
					pre.number = dataJo.getString("number");
					data = pre;
				} else{
					data = NMGDataParser.getBody(jsonString,mClass);
				}
				
				//缓存
				if(data instanceof HiliteData){
					NMGConfigHelper.setSharePref(mContext,"setting","hilite_json_text",jsonString);
				}
				if(data instanceof UpdateBody){
					NMGConfigHelper.setSharePref(mContext,"setting","update_json_text",jsonString);
				}
				
			}
			
			return data;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mAdapter.onBegin();
	}
	
	@Override
	protected void onPostExecute(Serializable result) {
		super.onPostExecute(result);
		mAdapter.onFinished(this,result);
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * 将issue 数据中按照类型分类
	 * @param issueList
	 * @return
	 */
	public IssueDBList formatIssueToIssueDB(IssueList issueList){
		IssueDBList issueDBList = new IssueDBList();
		issueDBList.pageinfo = issueList.pageinfo;
		IssueDB.PooledIssueDBList(issueList.data, helperOrm);
		return issueDBList;
	}

	/**
	 * 获得请求类型
	 * @return
	 */
	public int getRequestType() {
		return mType;
	}

	
}
