/*
 * Answers seller-account questions for the device and forwards partner-service calls to the seller
 * server. isSellerAcccountLogin reads account info from TYIDManager and stores the user id in the
 * public userId field. queryPartnerServiceStatus and activePartnerService then send that field as
 * seller_id, so it must run first or those requests carry a null id. Each server call returns a
 * Bundle whose KEY_CODE is either the server status or a local error code, and whose KEY_RESULT is
 * set only when that status is CODE_SUCCESS.
 */
package com.yunos.boot;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.aliyun.ams.tyid.TYIDManager;
import com.aliyun.ams.tyid.TYIDManagerFuture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerServiceHandler {
	private Context mContext = null;
	
	public static final String KEY_CODE = "code";
	public static final String KEY_RESULT = "result";
	
	public static final int CODE_NETWORK_EXCEPTION = -1;
	public static final int CODE_REMOTE_EXCEPTION = -2;
	
	public static final int CODE_SUCCESS = 200;
	public static final int CODE_SYSTEM_ERROR = 500;
	public static final int CODE_NOT_LOGIN = -101;
	public static final int CODE_ACCOUNT_ERROR = 601;
	public static final int CODE_ERROR_GRADE = 602;
	public static final int CODE_SERVICE_ALREADY_BIND = 603;
	
	public static final int RESULT_NO_SERVICE = 1;
	public static final int RESULT_INACTIVE = 2;
	public static final int RESULT_ACTIVE = 3;
	public static final int RESULT_EXPIRED = 4;
	public static final int RESULT_ACTIVE_ERROR = 5;

	/**
	 * Set by isSellerAcccountLogin whenever the account query reports CODE_SUCCESS, even when the
	 * seller bit is clear; it stays null until then.
	 */
	public String userId;
	/**
	 * mContext is assigned only here, so rejecting null up front gives every later TYIDManager and
	 * system-service lookup a context.
	 */
	public SellerServiceHandler(Context ctx){
		if(ctx==null){
			throw new NullPointerException();
		}
		mContext = ctx;
		
	}
	
	public Bundle queryPartnerServiceStatus(String appName){
		Bundle bundle = new Bundle();
		try{
			HashMap<String, String> reqPara = new HashMap<String, String>();
			reqPara.put("seller_id", userId);
			reqPara.put("app_name", appName);
			reqPara.put("device_type", Build.MODEL);
			HttpClient.ResponseData responseData = HttpClient.requestSellerServer("queryPartnerServiceStatus", HttpClient.HttpMethod.Get, reqPara);
			// A non-success status is copied into KEY_CODE as is and KEY_RESULT is left out, so
			// getInt(KEY_RESULT) reads 0, which matches none of the RESULT_ constants.
			if(HttpClient.ResponseData.getStatus()!=CODE_SUCCESS){
				bundle.putInt(KEY_CODE, HttpClient.ResponseData.getStatus());
			}else{
				bundle.putInt(KEY_CODE, CODE_SUCCESS);
				JSONObject dataJson = responseData.getJSONObject("data");
				JSONArray serviceList = dataJson.getJSONArray("serviceStatusDataList");
				// Only the first entry of serviceStatusDataList is read; an empty list means no
				// service for this app.
				if(serviceList.length()<=0){
					bundle.putInt(KEY_RESULT, RESULT_NO_SERVICE);
				}else{
					JSONObject status = serviceList.getJSONObject(0);
					String activeStatus = status.getString("activeStatus");
					// Matching is exact and case-sensitive, so "Active" or any unknown string
					// falls through to RESULT_ACTIVE_ERROR.
					if(activeStatus.equals("inactive")){
						bundle.putInt(KEY_RESULT, RESULT_INACTIVE);
					}else if(activeStatus.equals("active")){
						bundle.putInt(KEY_RESULT, RESULT_ACTIVE);
					}else if(activeStatus.equals("expired")){
						bundle.putInt(KEY_RESULT, RESULT_EXPIRED);
					}
					else{
						bundle.putInt(KEY_RESULT, RESULT_ACTIVE_ERROR);
					}
				}

			}
		}catch(JSONException ex){
			// JSON errors, null pointers and any other unexpected exception map to
			// CODE_SYSTEM_ERROR, both HttpClient exceptions to CODE_REMOTE_EXCEPTION, and other
			// IOExceptions to CODE_NETWORK_EXCEPTION.
			bundle.putInt(KEY_CODE, CODE_SYSTEM_ERROR);
			ex.printStackTrace();
		}catch(HttpClient.RemoteServerException ex){
			bundle.putInt(KEY_CODE, CODE_REMOTE_EXCEPTION);
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bundle.putInt(KEY_CODE, CODE_SYSTEM_ERROR);
			ex.printStackTrace();
		}catch(HttpClient.HttpRequestException ex){
			bundle.putInt(KEY_CODE, CODE_REMOTE_EXCEPTION);
			ex.printStackTrace();
		}
		catch (IOException e) {
			bundle.putInt(KEY_CODE, CODE_NETWORK_EXCEPTION);
			e.printStackTrace();
		}
		catch(Exception e){
			bundle.putInt(KEY_CODE, CODE_SYSTEM_ERROR);
			e.printStackTrace();
		}
		return bundle;
	}
	
	public Bundle activePartnerService(String appName){
		Bundle bundle = new Bundle();
		try{
			HashMap<String, String> reqPara = new HashMap<String, String>();
			reqPara.put("seller_id", userId);
			reqPara.put("app_name", appName);
			reqPara.put("device_type", Build.MODEL);
			HttpClient.ResponseData responseData = HttpClient.requestSellerServer("activePartnerService", HttpClient.HttpMethod.Get, reqPara);
			if(HttpClient.ResponseData.getStatus()!=CODE_SUCCESS){
				bundle.putInt(KEY_CODE, HttpClient.ResponseData.getStatus());
			}else{
				bundle.putInt(KEY_CODE, CODE_SUCCESS);
				JSONObject dataJson = responseData.getJSONObject("data");
				// Here data holds activeStatus directly rather than a list; "none" maps to
				// RESULT_NO_SERVICE and anything other than "active" or "none" to
				// RESULT_ACTIVE_ERROR.
				String result = dataJson.getString("activeStatus");
				if(result.equals("active")){
					bundle.putInt(KEY_RESULT, RESULT_ACTIVE);
				}else if(result.equals("none")){
					bundle.putInt(KEY_RESULT, RESULT_NO_SERVICE);
				}else{
					bundle.putInt(KEY_RESULT, RESULT_ACTIVE_ERROR);
				}
			}
		}catch(JSONException ex){
			// Same exception-to-code mapping as queryPartnerServiceStatus.
			bundle.putInt(KEY_CODE, CODE_SYSTEM_ERROR);
			ex.printStackTrace();
		}catch(HttpClient.RemoteServerException ex){
			bundle.putInt(KEY_CODE, CODE_REMOTE_EXCEPTION);
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bundle.putInt(KEY_CODE, CODE_SYSTEM_ERROR);
			ex.printStackTrace();
		}catch(HttpClient.HttpRequestException ex){
			bundle.putInt(KEY_CODE, CODE_REMOTE_EXCEPTION);
			ex.printStackTrace();
		}
		catch (IOException e) {
			bundle.putInt(KEY_CODE, CODE_NETWORK_EXCEPTION);
			e.printStackTrace();
		}
		catch(Exception e){
			bundle.putInt(KEY_CODE, CODE_SYSTEM_ERROR);
			e.printStackTrace();
		}
		return bundle;
		
	}
	
	
	/**
	 * Only a login state equal to 200 counts as logged in; any exception yields false.
	 */
	public boolean isAccountLogin(){
		try{
			TYIDManager tyidmanager=TYIDManager.get(mContext);
			int loginState=tyidmanager.yunosGetLoginState();
			if(loginState == CODE_SUCCESS){
				return true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true only when the account query succeeds and bit 0 of yunos_usertag4 is set; any
	 * exception yields false.
	 */
	public boolean isSellerAcccountLogin(){
		try{
			TYIDManager tyidmanager=TYIDManager.get(mContext);
			
			TYIDManagerFuture tyidmanagerFuture=tyidmanager.yunosGetUserInfo(null, null);
			
			Bundle bundle= (Bundle) tyidmanagerFuture.getResult();
			
			if(bundle.getInt("code")!=CODE_SUCCESS){
				return false;
			}
			userId = bundle.getString("yunos_userid");
			Log.e("boot", "userId:" + userId);
			
			// bit 0 of user tag 4 marks a seller account
			int tag4=bundle.getInt("yunos_usertag4");
			// For example tag4 = 3 gives 3 & 1 = 1 and passes, while tag4 = 2 gives 0 and fails; a
			// missing key reads as 0 and also fails.
			if((tag4&1)!=1){
				return false;
			}
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * There is no error handling here, so any exception from the lookup reaches the caller.
	 */
	public String getImei(){
		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * Every key is read through getInt, so a non-int value prints as 0; the Bundles built by the
	 * two service methods hold only ints.
	 */
	public static void printBundle(Bundle bundle) {
		Iterator<String> it = bundle.keySet().iterator();
		Log.e("boot", "size:" + bundle.size());
		while(it.hasNext()) {
			String key = it.next();
			Log.e("boot", key + "=" + bundle.getInt(key));
		}
	}
}
