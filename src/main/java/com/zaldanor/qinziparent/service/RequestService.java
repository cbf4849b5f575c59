/*
 * Wraps each server call of the parent app in a static method that builds a signed parameter set,
 * sends it through one shared AsyncHttpClient, and reports back to the caller through a Handler
 * message. Almost every method starts from the base map of ProcessHttpPostParams.ProcessParams and
 * adds its own keys. It then signs the map with Utils.genSign, or with the family-extension
 * genSignFamily for those endpoints. Replies are parsed in one of two ways: Parase_ResultJsons
 * turns the body into a SvrResultStruct with code, message and content, or JsonUtil.ToEntity maps
 * the whole body into a typed struct read through getResCode. A code of 200 usually becomes a
 * handler message, 308 usually goes to Utils.loginOut, and other codes usually show the server
 * message as a toast. The what values differ from method to method, so each caller's handler must
 * match the numbers used here.
 */
package com.zaldanor.qinziparent.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.BaseNoSwipeActivity;
import com.zaldanor.qinziparent.data.Parase_BabyMessage;
import com.zaldanor.qinziparent.data.Parase_Babylist;
import com.zaldanor.qinziparent.data.Parase_ResultJsons;
import com.zaldanor.qinziparent.data.Parase_ResultJsons.SvrResultStruct;
import com.zaldanor.qinziparent.data.Parase_activityDetail;
import com.zaldanor.qinziparent.data.Parase_activitylist;
import com.zaldanor.qinziparent.data.Parase_classpackage;
import com.zaldanor.qinziparent.data.Parase_schoolnotice;
import com.zaldanor.qinziparent.data.ParseMyCourse;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.struct.BaseStruct;
import com.zaldanor.qinziparent.struct.CheckInCourseStruct;
import com.zaldanor.qinziparent.struct.ClassConsumeStruct;
import com.zaldanor.qinziparent.struct.ClassCourseDtailsStruct;
import com.zaldanor.qinziparent.struct.ClassListStruct;
import com.zaldanor.qinziparent.struct.CommentDetailsStruct;
import com.zaldanor.qinziparent.struct.CommentSubmitStruct;
import com.zaldanor.qinziparent.struct.CourseFinishStruct;
import com.zaldanor.qinziparent.struct.CourseSystemStruct;
import com.zaldanor.qinziparent.struct.CoursesEvaluateStruct;
import com.zaldanor.qinziparent.struct.EnrollRecordListStruct;
import com.zaldanor.qinziparent.struct.HomePageStruct;
import com.zaldanor.qinziparent.struct.IsLikedStruct;
import com.zaldanor.qinziparent.struct.JpCourseStruct;
import com.zaldanor.qinziparent.struct.MaterialCategoryStruct;
import com.zaldanor.qinziparent.struct.MaterialStruct;
import com.zaldanor.qinziparent.struct.NoticeDetailsStruct;
import com.zaldanor.qinziparent.struct.PackageListStruct;
import com.zaldanor.qinziparent.struct.ParentStruct;
import com.zaldanor.qinziparent.struct.SchoolAddressStruct;
import com.zaldanor.qinziparent.util.DesUtils;
import com.zaldanor.qinziparent.util.JsonUtil;
import com.zaldanor.qinziparent.util.ToastUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestService {

	/**
	 * Shared xUtils client; in this class only downloadLRC uses it, to save files to local storage
	 * rather than to read API replies.
	 */
	static HttpUtils httputil = new HttpUtils();

	/**
	 * One async client serves every API call in this class, so a setting changed on it, like the
	 * timeout in checkVersion, carries over to all later requests, and each onFinish cancels
	 * requests on this same instance.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * Sends a GET with the phone number and reports back on what 200 with the parsed
	 * SvrResultStruct as obj, whatever code the server returned, so the handler must read
	 * result.code itself. No branch here acts on 308, and a network failure only shows a toast, so
	 * the handler gets no message in that case.
	 */
	public static void identifyphonecode(final Context mContext, String phoneNumber, final Handler handler) {

		// ProcessHttpPostParams.ProcessParams supplies the base fields for the context; each
		// method adds its own keys to this map before signing it.
		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("phoneNumber", phoneNumber);

		// Utils.genSign turns the finished map into the RequestParams the client sends; they are
		// final so the anonymous callbacks below can log them.
		final RequestParams params = Utils.genSign(map);

		// The request goes out on the shared client with a null context argument; the
		// TextHttpResponseHandler receives the body as a String.
		asyncHttpClient.get(null, SvrInfo.IDENTIFYPHONECODE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("验证手机号" + SvrInfo.IDENTIFYPHONECODE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("验证手机号" + response);
				SvrResultStruct result = null;
				try {
					// org.json throws JSONException when the body is not a JSON object; the catch
					// only prints it and leaves result null.
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The message is sent even when parsing failed, so obj can be null on what 200.
				Message msg = new Message();
				msg.obj = result;
				msg.what = 200;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("验证手机号---onFailure---" + response);
				throwable.printStackTrace();
				// The HTTP error toast is the only feedback on a network or HTTP-status failure
				// here; the handler receives nothing.
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either onSuccess or onFailure, so the loading dialog closes
				// on both paths.
				dismissNetDialog(mContext);
				// Cancels any requests still registered under mContext on the shared client, with
				// interruption allowed, once this one has finished.
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Checks a phone number on the change-password endpoint. Unlike identifyphonecode, it reads
	 * result.code here: 200 sends an empty 200, 308 calls Utils.loginOut with the context and
	 * activity, and any other code shows result.message. A body that does not parse leaves result
	 * null and nothing is sent.
	 */
	public static void identifyphonecodeChangePwd(final Activity activity, final Context mContext, String phoneNumber, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("phoneNumber", phoneNumber);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.get(null, SvrInfo.IDENTIFYPHONECODECHANGEPWD, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("验证手机号" + SvrInfo.IDENTIFYPHONECODECHANGEPWD + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("验证手机号" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A null result means the JSON parse failed; then neither the handler nor a toast
				// fires, and only onFinish runs.
				if (result != null) {
					if (result.code == 200) {
						handler.sendEmptyMessage(200);
					} else if (result.code == 308) {
						// 308 is handed to Utils.loginOut together with the activity, which is why
						// this method takes an Activity as well as a Context.
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("验证手机号---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Asks the server by POST to send an SMS code to phoneNumber. Success is an empty message with
	 * what 1000, 308 goes to Utils.loginOut, and any other code shows the server message; a
	 * network failure shows the HTTP error toast only.
	 */
	public static void getphonecode(final Activity activity, final Context mContext, String phoneNumber, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("phoneNumber", phoneNumber);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.GETPHONECODE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("获取短信验证码" + SvrInfo.GETPHONECODE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("获取短信验证码" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						// The caller's handler must listen for 1000 here, not for the 200 that
						// identifyphonecodeChangePwd sends.
						handler.sendEmptyMessage(1000);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("获取短信验证码---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Removes a third-party login binding, sending id as bindId. On 200 it sends an empty what 200
	 * and also shows the server message through ToastUtils.showShortSafe; 308 logs out; other
	 * codes toast result.message.
	 */
	public static void unbindAuth(final Activity activity, final Context mContext, String id, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("bindId", id);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.UNBINDBYUSERID, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("第三方登录解绑" + SvrInfo.UNBINDBYUSERID + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("第三方登录解绑" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						handler.sendEmptyMessage(200);
						// The toast comes after the handler message is queued, so both happen on
						// success.
						ToastUtils.showShortSafe(result.message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("第三方登录解绑---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Binds a third-party account (openid, name, avatar) to userId by POST, with type fixed at the
	 * integer 2. Success sends an empty 201 and toasts the server message; 308 logs out; other
	 * codes toast result.message.
	 */
	public static void bindAuth(final Activity activity, final Context mContext, String userId, String openid, String name,
			String avatar, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("userId", userId);
		map.put("openid", openid);
		map.put("name", name);
		map.put("avatar", avatar);
		// type goes in as an Integer here, while bindPhoneNum puts the String "2"; each value
		// reaches genSign as given.
		map.put("type", 2);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.BINDBYUSERID, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("第三方登录绑定" + SvrInfo.BINDBYUSERID + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("第三方登录绑定" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						// The bind result comes on 201, not the 200 that unbindAuth uses, so a
						// handler serving both calls can tell them apart by what.
						handler.sendEmptyMessage(201);
						ToastUtils.showShortSafe(result.message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("第三方登录解绑---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Sends a phone number for a third-party account: wid goes as openid, uname as name, uicon as
	 * avatar, mobile as phoneNumber and code as verificationCode, with type "2". On 200 the parsed
	 * content goes out under what 100; 400 sends result.message under what 400; 308 logs out;
	 * other codes toast.
	 */
	public static void bindPhoneNum(final Activity activity, final Context mContext, String uname, String uicon, String wid,
			String mobile, String code, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("phoneNumber", mobile);
		map.put("type", "2");
		map.put("verificationCode", code);
		map.put("openid", wid);
		map.put("name", uname);
		map.put("avatar", uicon);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.AUTHORIZEREGISTER, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("第三方账户绑定手机号" + SvrInfo.AUTHORIZEREGISTER + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("第三方账户绑定手机号" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {

						Message message = new Message();
						// content is passed on exactly as Parase_ResultJsons produced it; the
						// handler decides how to read it.
						message.obj = result.content;
						message.what = 100;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else if (result.code == 400) {

						Message message = new Message();
						message.obj = result.message;
						message.what = 400;
						handler.sendMessage(message);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("第三方账户绑定手机号---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Creates an account by POST with the third-party fields (wid as openid, type, uname as name,
	 * uicon as avatar), the phone, the password and the verification code, and sets
	 * clientSystemType to "Android". On 200 the parsed content is sent under what 100. There is no
	 * separate 308 branch: any non-200 code shows result.message.
	 */
	public static void register(final Context mContext, String wid, int type, String uname, String uicon, String mobile,
			String password, String code, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("openid", wid);
		map.put("type", type);
		map.put("name", uname);
		map.put("avatar", uicon);
		map.put("phoneNumber", mobile);
		map.put("password", password);
		map.put("verificationCode", code);
		map.put("clientSystemType", "Android");

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.REGISTER, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// params carry the password and are not logged
				Utils.LogLock("注册" + SvrInfo.REGISTER);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("注册" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {

						Message message = new Message();
						message.obj = result.content;
						message.what = 100;
						handler.sendMessage(message);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("注册---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Logs in by POST with phone number and password. The password is sent in the form
	 * DesUtils.encode returns. On 200 the parsed content comes back under what 110; any other
	 * code, 308 included, shows result.message.
	 */
	public static void login(final Context mContext, String uname, String upwd, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("phoneNumber", uname);
		// Encoding happens before genSign, so the map holds only the encoded password.
		map.put("password", DesUtils.encode(upwd));

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.LOGIN, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// params carry the password and are not logged
				Utils.LogLock("登录---" + SvrInfo.LOGIN);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("登录---" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						message.obj = result.content;
						message.what = 110;
						handler.sendMessage(message);

					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("登录---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Logs the session out on the server using only the base parameters. On 200 the parsed content
	 * goes to the handler under 110, the same what that login uses; 308 calls Utils.loginOut
	 * locally; other codes toast result.message.
	 */
	public static void loginOut(final Activity activity, final Context mContext, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.LOGINOUT, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("退出登录---" + SvrInfo.LOGINOUT + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("退出登录---" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						message.obj = result.content;
						message.what = 110;
						handler.sendMessage(message);

					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("退出登录---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Resets a forgotten password with phone number, new password and verification code, all put
	 * into the map as passed in. Success is an empty what 100; any other code, 308 included, shows
	 * result.message.
	 */
	public static void forgetpassword(final Context mContext, String phoneNumber, String newPassword, String verificationCode,
			final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("phoneNumber", phoneNumber);
		map.put("newPassword", newPassword);
		map.put("verificationCode", verificationCode);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.FORGETPASSWORD, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// params carry the password and are not logged
				Utils.LogLock("忘记密码" + SvrInfo.FORGETPASSWORD);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("忘记密码" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						handler.sendEmptyMessage(100);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("忘记密码---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads the baby list for uid by GET. On 200, Parase_Babylist.parse reads result.content and
	 * the parser object goes out under what 500. 308 logs out; other codes send 501 and toast; a
	 * network failure also sends 501. onFinish here only cancels requests and does not call
	 * dismissNetDialog.
	 */
	public static void babylist(final Activity activity, final Context mContext, String uid, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("appUserId", uid);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.get(null, SvrInfo.BABYLIST, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("宝宝列表" + SvrInfo.BABYLIST + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("宝宝列表" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						// The Parase_Babylist object is filled in place by parse and then handed
						// over as obj.
						Parase_Babylist babylist = new Parase_Babylist();
						babylist.parse(mContext, result.content);
						Message message = new Message();
						message.what = 500;
						message.obj = babylist;
						handler.sendMessage(message);

					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						// 501 covers both a refused request here and a network failure in
						// onFailure, so the handler deals with one code for both.
						handler.sendEmptyMessage(501);
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("宝宝列表---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(501);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads home page data by POST to BABYPage, sending id as loginUserId. On 200,
	 * JsonUtil.ToEntity maps result.content into a HomePageStruct sent under 100. 308 logs out;
	 * other codes send 101 and toast; a network failure sends 101. onFinish makes no
	 * dismissNetDialog call.
	 */
	public static void homePage(final Activity activity, final Context mContext, String id, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("loginUserId", id);

		RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.BABYPage, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("首页信息" + SvrInfo.BABYPage + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("首页信息" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {

						HomePageStruct homeStruct = JsonUtil.ToEntity(result.content, HomePageStruct.class);
						Message message = new Message();
						message.what = 100;
						message.obj = homeStruct;
						handler.sendMessage(message);

					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						handler.sendEmptyMessage(101);
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("首页信息---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				// The network-failure path sends the same 101 as a refused request, so one handler
				// branch covers both.
				handler.sendEmptyMessage(101);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads one baby's details by GET, keyed by studentId. On 200 a Parase_BabyMessage parses
	 * result.content and is sent under what 3000; every other code, 308 included, shows
	 * result.message. There is no activity parameter, so no loginOut call is made.
	 */
	public static void babyMessage(final Context mContext, String studentId, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("studentId", studentId);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.get(null, SvrInfo.BABYMESSAGE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("宝宝信息" + SvrInfo.BABYMESSAGE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("宝宝信息" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Parase_BabyMessage babyMassge = new Parase_BabyMessage();
						babyMassge.parse(mContext, result.content);
						Message message = new Message();
						message.what = 3000;
						message.obj = babyMassge;
						handler.sendMessage(message);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("宝宝信息---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Adds a baby record from a BabyStruct: name, parent id as appUserId, relation, birthday and
	 * sex, plus the avatar file when a path is set. 200 sends an empty 100, 308 logs out, and
	 * other codes toast result.message.
	 */
	public static void addbaby(final Activity activity, final Context mContext, BabyStruct babystruct, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("name", babystruct.getName());
		map.put("appUserId", babystruct.getParentsId());
		map.put("relation", babystruct.getAffiliationRelation());
		map.put("birthdayDate", babystruct.getBirthdayDate());
		map.put("sex", babystruct.getSex());

		final RequestParams params = Utils.genSign(map);

		// The avatar goes onto the RequestParams after genSign, so the file part is not in the map
		// that genSign receives.
		if (!TextUtils.isEmpty(babystruct.getAvatar())) {
			try {
				params.put("file", new File(babystruct.getAvatar()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		asyncHttpClient.post(null, SvrInfo.ADDBABY, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("添加宝宝" + SvrInfo.ADDBABY + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("添加宝宝" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						handler.sendEmptyMessage(100);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("添加宝宝---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Updates a baby record, sending optional fields only when set. Name, relation and birthday
	 * are sent when Utils.isempty says they are not empty, sex when it is not "0"; appUserId and
	 * id are sent every time. The avatar file is attached as in addbaby. 200 maps to an empty 100,
	 * 308 to loginOut, and other codes to a toast.
	 */
	public static void modifybaby(final Activity activity, final Context mContext, BabyStruct babystruct, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		if (!Utils.isempty(babystruct.getName())) {
			map.put("name", babystruct.getName());
		}
		map.put("appUserId", babystruct.getParentsId());
		map.put("id", babystruct.getId());
		// getSex() must not be null, since equals is called on it. For example, sex "0" leaves the
		// key out, while "1" sends sex=1.
		if (!babystruct.getSex().equals("0")) {
			map.put("sex", babystruct.getSex());
		}
		if (!Utils.isempty(babystruct.getAffiliationRelation())) {
			map.put("relation", babystruct.getAffiliationRelation());
		}
		if (!Utils.isempty(babystruct.getBirthdayDate())) {
			map.put("birthdayDate", babystruct.getBirthdayDate());
		}

		final RequestParams params = Utils.genSign(map);

		try {
			if (!Utils.isempty(babystruct.getAvatar())) {
				params.put("file", new File(babystruct.getAvatar()));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		asyncHttpClient.post(null, SvrInfo.MODIFYBABY, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("修改宝宝" + SvrInfo.MODIFYBABY + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("修改宝宝" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						handler.sendEmptyMessage(100);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("修改宝宝---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Deletes a baby by GET, with studentId set to id and appUserId read from UserUtil.getUserId
	 * rather than passed in. Success sends an empty 100; 308 logs out; other codes toast.
	 */
	public static void deletebaby(final Activity activity, final Context mContext, String id, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("studentId", id);
		map.put("appUserId", UserUtil.getUserId());

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.get(null, SvrInfo.DELETEBABY, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("删除宝宝" + SvrInfo.DELETEBABY + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("删除宝宝" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						handler.sendEmptyMessage(100);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("删除宝宝---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Links the user to a school through a scanned code value: the id argument is sent as
	 * quickMark, uid as appUserId and affiliationRelation as relation. Success sends an empty what
	 * 1000; 308 logs out; other codes toast.
	 */
	public static void rcodebindschool(final Activity activity, final Context mContext, String affiliationRelation, String id,
			String uid, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("quickMark", id);
		map.put("appUserId", uid);
		map.put("relation", affiliationRelation);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.RCODEBINDSCHOOL, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("二维码关联园所" + SvrInfo.RCODEBINDSCHOOL + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("二维码关联园所" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						handler.sendEmptyMessage(1000);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("二维码关联园所---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Fetches the profile for uid by GET. On 200, result.content goes out under 100. 308 logs out;
	 * other codes toast and send 101, and a network failure also sends 101. onFinish does not call
	 * dismissNetDialog here.
	 */
	public static void usermessage(final Activity activity, final Context mContext, String uid, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("appUserId", uid);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.get(null, SvrInfo.USERMESSAGE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("用户信息" + SvrInfo.USERMESSAGE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("用户信息" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						message.obj = result.content;
						message.what = 100;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(101);
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("用户信息---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(101);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Saves the parent's profile from a ParentStruct. Nickname, name, birthday, sex and id are
	 * sent every time; the address codes only when a province code is present; the avatar as a
	 * file part when its path is not empty. Success sends an empty 300; 308 logs out; other codes
	 * toast.
	 */
	public static void updateusermessage(final Activity activity, final Context mContext, ParentStruct parentStruct, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("nickName", parentStruct.getNickName());
		map.put("name", parentStruct.getName());
		map.put("birthdayDate", parentStruct.getBirthdayDate());
		// The three address codes travel together: with a null or empty provinceCode, none of
		// addressProvince, addressCity or addressRegion is sent, even if the city or region codes
		// are set.
		if (!TextUtils.isEmpty(parentStruct.getProvinceCode())) {
			map.put("addressProvince", parentStruct.getProvinceCode());
			map.put("addressCity", parentStruct.getCityCode());
			map.put("addressRegion", parentStruct.getRegionCode());
		}
		map.put("sex", parentStruct.getSex());
		map.put("id", parentStruct.getId());

		final RequestParams params = Utils.genSign(map);

		// As in modifybaby, the file is added after signing, and a path that cannot be opened only
		// drops the upload.
		try {
			if (!Utils.isempty(parentStruct.getAvatar())) {
				params.put("file", new File(parentStruct.getAvatar()));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		asyncHttpClient.post(null, SvrInfo.updateUSERMESSAGE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("修改用户信息" + SvrInfo.updateUSERMESSAGE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("修改用户信息" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						handler.sendEmptyMessage(300);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("修改用户信息---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Sends user feedback with a fixed title, the content and contact phone, the current user id
	 * as adminUserId, the id from UserUtil.getBBId as stuId, and source 1. Success sends an empty
	 * 100; 308 logs out; other codes toast.
	 */
	public static void feedback(final Activity activity, final Context mContext, String content, String phone, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("title", "亲子园app:家长端");
		map.put("content", content);
		map.put("phone", phone);
		map.put("adminUserId", UserUtil.getUserId());
		map.put("stuId", UserUtil.getBBId());
		map.put("source", 1);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.FEEDBACK, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("反馈信息" + SvrInfo.FEEDBACK + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("反馈信息" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {

						handler.sendEmptyMessage(100);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("反馈意见---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads one page of activities for pushPlace, sending the UserUtil.getBBId id as loginUserId.
	 * On 200 a Parase_activitylist parses the content and goes out under 100. Refusals toast and
	 * send 103, network failures send 103, and 308 logs out. onFinish does not dismiss a dialog.
	 */
	public static void activityslist(final Activity activity, final Context mContext, final Handler handler, String pushPlace,
			int pageNo, int pageSize) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("loginUserId", UserUtil.getBBId());
		map.put("pushPlace", pushPlace);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.ACTIVITYLIST, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("活动列表" + SvrInfo.ACTIVITYLIST + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("活动列表" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Parase_activitylist activitylist = new Parase_activitylist();
						activitylist.parse(mContext, result.content);
						Message message = new Message();
						message.what = 100;
						message.obj = activitylist;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(103);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("活动列表---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(103);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads one activity's details by id. On 200 a Parase_activityDetail parses the content and is
	 * sent under 100; other non-308 codes toast and send 103, as does a network failure.
	 */
	public static void activityDetail(final Activity activity, final Context mContext, String id, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("id", id);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.ACTIVITYDETAIL, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("活动详情" + SvrInfo.ACTIVITYDETAIL + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("活动详情" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Parase_activityDetail activityDetail = new Parase_activityDetail();
						activityDetail.parse(mContext, result.content);
						Message message = new Message();
						message.what = 100;
						message.obj = activityDetail;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(103);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("活动详情---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(103);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads a page of school notices, sending the UserUtil.getBBId id as loginUserId. 200 sends a
	 * Parase_schoolnotice filled from the content under 100; refusals and network failures send
	 * 101; 308 logs out.
	 */
	public static void schoolnotice(final Activity activity, final Context mContext, final Handler handler, int pageNo,
			int pageSize) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		map.put("loginUserId", UserUtil.getBBId());

		final RequestParams params = Utils.genSign(map);
		asyncHttpClient.post(null, SvrInfo.SCHOOLNOTICE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("园所公告" + SvrInfo.SCHOOLNOTICE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("园所公告" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Parase_schoolnotice schoolnotice = new Parase_schoolnotice();
						schoolnotice.parse(mContext, result.content);
						Message message = new Message();
						message.what = 100;
						message.obj = schoolnotice;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(101);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("园所公告---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(101);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads a page of courses filtered by course system (type, sent as courseSystemPid) and by an
	 * age range. The whole body is mapped by JsonUtil.ToEntity to a JpCourseStruct, so the code
	 * comes from getResCode. 200 sends getData() under 401, 308 logs out, other codes toast
	 * getResMsg() and send 402, and a network failure sends 402.
	 */
	public static void courselist(final Activity activity, final Context mContext, final Handler handler, String type,
			String trialAge_begin, String trialAge_end, int pageNo, int pageSize) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("appUserId", UserUtil.getBBId());
		map.put("trialAge_begin", trialAge_begin);
		map.put("trialAge_end", trialAge_end);
		map.put("courseSystemPid", type);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.COURSELIST, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("发现---课程列表" + SvrInfo.COURSELIST + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("发现---课程列表" + response);
				JpCourseStruct jpCourseStruct = null;
				try {
					// Any exception from the mapping is caught and leaves jpCourseStruct null;
					// then no message is sent.
					jpCourseStruct = JsonUtil.ToEntity(response, JpCourseStruct.class);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (jpCourseStruct != null) {
					if (jpCourseStruct.getResCode() == 200) {
						Message message = new Message();
						message.what = 401;
						message.obj = jpCourseStruct.getData();
						handler.sendMessage(message);
					} else if (jpCourseStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, jpCourseStruct.getResMsg());
						handler.sendEmptyMessage(402);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("发现---课程列表---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(402);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads one course by id. On 200, result.content is mapped to
	 * JpCourseStruct.DataBean.ListBean, the same item type that courselist returns, and sent under
	 * 100. Other codes toast and send 103, as does a network failure.
	 */
	public static void courseDetail(final Activity activity, final Context mContext, String id, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("id", id);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.COURSEDETAIL, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("课程详情" + SvrInfo.COURSEDETAIL + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("课程详情" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						JpCourseStruct.DataBean.ListBean listBean = JsonUtil.ToEntity(result.content, JpCourseStruct.DataBean.ListBean.class);
						Message msg = new Message();
						msg.what = 100;
						msg.obj = listBean;
						handler.sendMessage(msg);

					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(103);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("课程详情---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(103);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads the schools, sending the UserUtil.getBBId id as loginUserId. On 200, result.content is
	 * mapped to a SchoolAddressStruct and sent under 200; refusals and network failures send 201;
	 * 308 logs out.
	 */
	public static void schoollist(final Activity activity, final Context mContext, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("loginUserId", UserUtil.getBBId());

		final RequestParams params = Utils.genSign(map);
		asyncHttpClient.post(null, SvrInfo.SCHOOLLIST, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("园所列表" + SvrInfo.SCHOOLLIST + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("园所列表" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						SchoolAddressStruct schoolAddressStruct = JsonUtil.ToEntity(result.content, SchoolAddressStruct.class);
						Message message = new Message();
						message.what = 200;
						message.obj = schoolAddressStruct;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(201);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("园所列表---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(201);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads one school by id. On 200 the content maps to SchoolAddressStruct.ListBean, the item
	 * type of schoollist, and is sent under 100; refusals and network failures send 103.
	 */
	public static void schoolDetail(final Activity activity, final Context mContext, String id, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("id", id);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.SCHOOLDETAIL, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("园所详情" + SvrInfo.SCHOOLDETAIL + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("园所详情" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						SchoolAddressStruct.ListBean listBean = JsonUtil.ToEntity(result.content, SchoolAddressStruct.ListBean.class);
						Message msg = new Message();
						msg.what = 100;
						msg.obj = listBean;
						handler.sendMessage(msg);

					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(103);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("园所详情---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(103);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads class-hour packages, sending appUserId as memberId along with type. 200 sends a
	 * Parase_classpackage filled from the content under 100; refusals and network failures send
	 * 101; 308 logs out.
	 */
	public static void classPackage(final Activity activity, final Context mContext, String appUserId, String type,
			final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("memberId", appUserId);
		map.put("type", type);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.CLASSPACKAGE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("课时包" + SvrInfo.CLASSPACKAGE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("课时包" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Parase_classpackage classpackage = new Parase_classpackage();
						classpackage.parse(mContext, result.content);
						Message message = new Message();
						message.what = 100;
						message.obj = classpackage;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(101);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("课时包---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(101);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});
	}

	/**
	 * Sends a booking by POST. type and beanId go in as given, the id argument is sent as name,
	 * mobile as contractPhone, and parentId comes from UserUtil.getUserId. On 200 the server's
	 * message text, not its content, is sent under 100; 308 logs out; other codes toast.
	 */
	public static void orderacs(final Activity activity, final Context mContext, int type, String beanId, String id,
			String mobile, String age, final Handler handler, String studentId) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("parentId", UserUtil.getUserId());
		map.put("type", type);
		map.put("beanId", beanId);
		map.put("name", id);
		map.put("contractPhone", mobile);
		map.put("age", age);
		map.put("studentId", studentId);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.ORDERSCHOOLCLASSACTIVITY, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("预约(活动，课程，园所)" + SvrInfo.ORDERSCHOOLCLASSACTIVITY + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("预约(活动，课程，园所)" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						message.what = 100;
						message.obj = result.message;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("预约(活动，课程，园所)---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads the member's recent courses, sending vipId as memberId with dayNum fixed at "7". 200
	 * sends a ParseMyCourse filled by parseviplist under 200; refusals and network failures send
	 * 201. mycoursealllist calls the same endpoint with a dayNum chosen by the caller.
	 */
	public static void mycourserecentlist(final Activity activity, final Context mContext, final Handler handler, int pageNo,
			int pageSize, String vipId) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("memberId", vipId);
		map.put("dayNum", "7");
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.MYCOURSELIST, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("员所属课程列表-近期" + SvrInfo.MYCOURSELIST + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("员所属课程列表-近期" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						ParseMyCourse myCourse = new ParseMyCourse();
						myCourse.parseviplist(mContext, result.content);
						Message message = new Message();
						message.what = 200;
						message.obj = myCourse;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(201);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("员所属课程列表-近期---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(201);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Calls the same endpoint as mycourserecentlist, but the caller chooses dayNum. The what value
	 * of a success depends on dayNum, so a handler can tell the lists apart. Refusals and network
	 * failures send 101 whatever dayNum is.
	 */
	public static void mycoursealllist(final Activity activity, final Context mContext, final Handler handler, int pageNo,
			int pageSize, String vipId, final String dayNum) {
		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("memberId", vipId);
		map.put("dayNum", dayNum);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.MYCOURSELIST, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("员所属课程列表-全部" + SvrInfo.MYCOURSELIST + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("员所属课程列表-全部" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						ParseMyCourse myCourse = new ParseMyCourse();
						myCourse.parseviplist(mContext, result.content);
						Message message = new Message();
						// Worked values: dayNum "0" gives what 100, "-7" gives 200 and "7" gives
						// 300.
						switch (dayNum) {
						case "0":
							message.what = 100;
							break;
						case "-7":
							message.what = 200;
							break;
						case "7":
							message.what = 300;
							break;
						// Any other dayNum leaves what at 0, the value a new Message starts with,
						// and the message is still sent.
						default:
							break;
						}
						message.obj = myCourse;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(101);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("员所属课程列表-全部---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(101);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads course records for a student, sending vipId as studentId along with queryType and
	 * paging. On 200 the content maps to CourseFinishStruct. Both the success what and the failure
	 * codes depend on queryType.
	 */
	public static void mycourseFinishlist(final Activity activity, final Context mContext, final Handler handler, int pageNo,
			int pageSize, String vipId, final String queryType) {
		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("studentId", vipId);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		map.put("queryType", queryType);
		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.COURSEFINISH, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("员所属课程列表-已结" + SvrInfo.COURSEFINISH + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("员所属课程列表-已结" + response);

				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						// A mapping failure is caught and leaves courseFinishStruct null, but the
						// message below is still sent, with a null obj.
						CourseFinishStruct courseFinishStruct = null;
						try {
							courseFinishStruct = JsonUtil.ToEntity(result.content, CourseFinishStruct.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message message = new Message();
						// queryType "-2" sends success under 300 and "0" under 200; any other
						// value leaves what at 0.
						switch (queryType) {
						case "-2":
							message.what = 300;
							break;
						case "0":
							message.what = 200;
							break;
						default:
							break;
						}
						message.obj = courseFinishStruct;
						handler.sendMessage(message);

					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						// Failures follow the same split: "-2" sends 301 and "0" sends 302, while
						// other queryType values send nothing.
						switch (queryType) {
						case "-2":
							handler.sendEmptyMessage(301);
							break;
						case "0":
							handler.sendEmptyMessage(302);
							break;
						default:
							break;
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("员所属课程列表-已结---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				switch (queryType) {
				case "-2":
					handler.sendEmptyMessage(301);
					break;
				case "0":
					handler.sendEmptyMessage(302);
					break;
				default:
					break;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads the course systems, sending the UserUtil.getBBId id as appUserId. The whole body maps
	 * to a CourseSystemStruct. On 200 its getData() list goes out under 200, 308 logs out, and
	 * other codes toast getResMsg(). A network failure shows only the HTTP error toast.
	 */
	public static void mycoursesystem(final Activity activity, final Context mContext, final Handler handler) {
		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("appUserId", UserUtil.getBBId());
		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.COURSESYSTEM, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("获取园所所属课程体系列表" + SvrInfo.COURSESYSTEM + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("获取园所所属课程体系列表" + response);

				CourseSystemStruct courseSystemStruct = null;
				try {
					courseSystemStruct = JsonUtil.ToEntity(response, CourseSystemStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (courseSystemStruct != null) {
					if (courseSystemStruct.getResCode() == 200) {
						List<CourseSystemStruct.DataBean> courseSystems = courseSystemStruct.getData();
						Message message = new Message();
						message.what = 200;
						message.obj = courseSystems;
						handler.sendMessage(message);
					} else if (courseSystemStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, courseSystemStruct.getResMsg());
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("获取园所所属课程体系列表---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});
	}

	/**
	 * Fetches a system dictionary group by code and forwards the raw response string rather than a
	 * parsed result, so the handler does its own parsing. The parse here only serves to detect
	 * 308.
	 */
	public static void sysDictionary(final Activity activity, final Context mContext, final Handler handler, String code) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("groupCode", code);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.DICTIONARY, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("系统字典" + SvrInfo.DICTIONARY + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("系统字典" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A 308 triggers loginOut, yet the message below is still sent; a body that is not
				// JSON also reaches the handler as the raw string.
				if ((result != null) && (result.code == 308)) {
					Utils.loginOut(mContext, activity);
				}

				Message message = new Message();
				message.obj = response;
				// code "badReview" gives what 122 and "praise" gives 121; the praise case runs on
				// into default, which only breaks, so 121 stands. Any other code leaves what at 0.
				switch (code) {
				case "badReview":
					message.what = 122;
					break;
				case "praise":
					message.what = 121;
				default:
					break;
				}
				handler.sendMessage(message);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("系统字典---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Requests the city list by GET with only the base parameters; a reply code other than 200
	 * shows result.message.
	 */
	public static void sysCitys(final Context mContext, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.get(null, SvrInfo.SYSCITYS, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("城市列表" + SvrInfo.SYSCITYS + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("城市列表" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("城市列表---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Closes the loading dialog of the screen that started the request. The type checks run in
	 * order: BaseActivity, MainFragment, then BaseNoSwipeActivity. A context of any other type is
	 * left as is, so nothing closes for it.
	 */
	private static void dismissNetDialog(Context mContext) {
		if (mContext instanceof BaseActivity) {
			BaseActivity ba = (BaseActivity) mContext;
			ba.dismissNetDialog();
		} else if (mContext instanceof MainFragment) {
			MainFragment fragment = (MainFragment) mContext;
			fragment.dismissNetDialog();
		} else if (mContext instanceof BaseNoSwipeActivity) {
			BaseNoSwipeActivity noSwipeActivity = (BaseNoSwipeActivity) mContext;
			noSwipeActivity.dismissNetDialog();
		}

	}

	/**
	 * Logs in with phone number and SMS verification code. On 200 the parsed content goes out
	 * under 110, the same what used by login and authorizeLogin; any other code shows
	 * result.message.
	 */
	public static void verifyCodeLogin(final Context mContext, String phoneNumber, String verificationCode, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("phoneNumber", phoneNumber);
		map.put("verificationCode", verificationCode);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.VERIFYCODELOGIN, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("验证码登录" + SvrInfo.VERIFYCODELOGIN + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("验证码登录" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						message.obj = result.content;
						message.what = 110;
						handler.sendMessage(message);

					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("修改手机号---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Logs in through a third-party account with openid, name, avatar and type 2. 200 sends the
	 * content under 110, as login does; 400 sends result.message under 400, the same split
	 * bindPhoneNum uses for these fields; other codes toast.
	 */
	public static void authorizeLogin(final Context mContext, String openid, String name, String avatar, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("openid", openid);
		map.put("type", 2);
		map.put("name", name);
		map.put("avatar", avatar);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.AUTHORIZELOGIN, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("第三方登录" + SvrInfo.AUTHORIZELOGIN + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("第三方登录" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						message.obj = result.content;
						message.what = 110;
						handler.sendMessage(message);
						Utils.LogLock("第三方登录---" + response);
					} else if (result.code == 400) {
						Message message = new Message();
						message.obj = result.message;
						message.what = 400;
						handler.sendMessage(message);
						Utils.LogLock("第三方登录---" + response);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("第三方登录---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Changes the current user's phone number after code verification. The user id comes from
	 * UserUtil.getUserId, and the new number is sent under phoneNum. Success sends an empty 100;
	 * 308 logs out; other codes toast.
	 */
	public static void changeUserPhone(final Activity activity, final Context mContext, String phone, String code,
			final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("id", UserUtil.getUserId());
		map.put("phoneNum", phone);
		map.put("verificationCode", code);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.CHANGEPHONE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("修改手机号" + SvrInfo.CHANGEPHONE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("修改手机号" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						handler.sendEmptyMessage(100);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("修改手机号---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Changes the current user's password, with the id from UserUtil.getUserId; the old and new
	 * passwords go into the map as passed. Success sends an empty 100; 308 logs out; other codes
	 * toast.
	 */
	public static void changePassword(final Activity activity, final Context mContext, String oldPswd, String newPswd,
			final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("appUserId", UserUtil.getUserId());
		map.put("oldPassword", oldPswd);
		map.put("newPassword", newPswd);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.CHANGEPASSWORD, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// params carry the passwords and are not logged
				Utils.LogLock("修改密码" + SvrInfo.CHANGEPASSWORD);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("修改密码" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						handler.sendEmptyMessage(100);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("修改密码---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads one notice by id. On 200, result.content maps to NoticeDetailsStruct and is sent under
	 * 100; 308 logs out; other codes toast. Failures send no handler message.
	 */
	public static void noticeDetail(final Activity activity, final Context mContext, String id, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("id", id);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.NOTICEDETAILS, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("公告详情" + SvrInfo.NOTICEDETAILS + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("公告详情" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {

						NoticeDetailsStruct noticeDetailsStruct = JsonUtil.ToEntity(result.content, NoticeDetailsStruct.class);
						Message msg = new Message();
						msg.what = 100;
						msg.obj = noticeDetailsStruct;
						handler.sendMessage(msg);

					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("公告详情---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Checks for an app update, with type passed in and clientType fixed at 1. On 200 the raw
	 * response string goes out under 100, so the handler reads the version fields itself; 308 logs
	 * out; other codes toast.
	 */
	public static void checkVersion(final Activity activity, final Context mContext, final Handler handler, int type) {
		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("type", type);
		map.put("clientType", 1);

		final RequestParams params = Utils.genSign(map);

		// The timeout is set on the shared client, so 20000 ms stays in force for every later
		// request sent through asyncHttpClient, not only this one.
		asyncHttpClient.setTimeout(20000);

		asyncHttpClient.post(null, SvrInfo.VERSION, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("检查版本" + SvrInfo.VERSION + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("检查版本" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						message.what = 100;
						message.obj = response;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("检查版本---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads a page of classes for memberId and type. The body maps to ClassListStruct. 200 sends
	 * it under 100 and 308 logs out, while other codes send nothing; a network failure sends 101.
	 */
	public static void classList(final Activity activity, final Context mContext, String type, String memberId, int pageNo,
			int pageSize, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("type", type);
		map.put("memberId", memberId);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.CLASSLIST, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("选课报班列表" + SvrInfo.CLASSLIST + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("选课报班列表" + response);
				ClassListStruct classListStruct = null;
				try {
					classListStruct = JsonUtil.ToEntity(response, ClassListStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (classListStruct != null) {
					if (classListStruct.getResCode() == 200) {
						Message msg = new Message();
						msg.what = 100;
						msg.obj = classListStruct;
						handler.sendMessage(msg);
					} else if (classListStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("选课报班列表---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(101);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads a page of enrolment records for memberId, filtered by approvalStatus. 200 sends the
	 * mapped EnrollRecordListStruct, under 100 when approvalStatus is "1" and 200 otherwise;
	 * failures use 101 and 201 in the same split. approvalStatus must not be null.
	 */
	public static void enrollRecord(final Activity activity, final Context mContext, String userId, String memberId,
			final String approvalStatus, int pageNo, int pageSize, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("memberId", memberId);
		map.put("approvalStatus", approvalStatus);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.ENROLLRECORD, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("报班记录列表" + SvrInfo.ENROLLRECORD + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("报班记录列表" + response);

				EnrollRecordListStruct enrollRecordListStruct = null;
				try {
					enrollRecordListStruct = JsonUtil.ToEntity(response, EnrollRecordListStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (enrollRecordListStruct != null) {
					if (enrollRecordListStruct.getResCode() == 200) {
						Message msg = new Message();
						// Example: approvalStatus "1" gives 100, while "0" or "2" both give 200.
						if (approvalStatus.equals("1")) {
							msg.what = 100;
						} else {
							msg.what = 200;
						}

						msg.obj = enrollRecordListStruct;
						handler.sendMessage(msg);
					} else if (enrollRecordListStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("报班记录列表---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				if (approvalStatus.equals("1")) {
					handler.sendEmptyMessage(101);
				} else {
					handler.sendEmptyMessage(201);
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads details for a class: bussionId is sent as id, and the type argument is sent as
	 * memberId. The body maps to ClassCourseDtailsStruct, sent under 100 on 200; 308 logs out;
	 * other codes send nothing; a network failure sends 101.
	 */
	public static void courseDetails(final Activity activity, final Context mContext, String bussionId, String type,
			final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("id", bussionId);
		map.put("memberId", type);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.CLASSDETAIL, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("课程详情" + SvrInfo.CLASSDETAIL + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("课程详情" + response);
				ClassCourseDtailsStruct classCourseDtailsStruct = null;
				try {
					classCourseDtailsStruct = JsonUtil.ToEntity(response, ClassCourseDtailsStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (classCourseDtailsStruct != null) {
					if (classCourseDtailsStruct.getResCode() == 200) {
						Message msg = new Message();
						msg.what = 100;
						msg.obj = classCourseDtailsStruct;
						handler.sendMessage(msg);
					} else if (classCourseDtailsStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("课程详情---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(101);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Fetches the courses for a scanned sign-in code. The ids go into a nested bussionData JSON
	 * object. Every reply but 308 sends 100 with the CheckInCourseStruct, whose code the handler
	 * reads; a network failure sends 101.
	 */
	public static void memberSweepCode(final Activity activity, final Context mContext, String bussionType, String memberId,
			String classId, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("bussionType", bussionType);
		JSONObject jsonObject = new JSONObject();
		try {
			// bussionType "1" stores classId under schoolId and "2" stores it under classId; any
			// other type nests only memberId.
			if (bussionType.equals("1")) {
				jsonObject.put("schoolId", classId);
			} else if (bussionType.equals("2")) {
				jsonObject.put("classId", classId);
			}

			jsonObject.put("memberId", memberId);

			// The nested JSONObject is put into the map as a value. If a put above throws, the
			// catch skips this line and bussionData is left out of the request.
			map.put("bussionData", jsonObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.MEMBERSWEEPCODE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("扫码签到获取课程列表" + SvrInfo.MEMBERSWEEPCODE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("扫码签到获取课程列表" + response);
				CheckInCourseStruct checkInCourseStruct = null;
				try {
					checkInCourseStruct = JsonUtil.ToEntity(response, CheckInCourseStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (checkInCourseStruct != null) {
					if (checkInCourseStruct.getResCode() != 308) {
						Message msg = new Message();
						msg.what = 100;
						msg.obj = checkInCourseStruct;
						handler.sendMessage(msg);
					} else if (checkInCourseStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("课时包列表---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(101);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads class-hour packages for memberId. The body maps to PackageListStruct. 200 sends it
	 * under 100, 308 logs out, and other codes send nothing; a network failure sends 101.
	 */
	public static void packageList(final Activity activity, final Context mContext, String type, String memberId,
			final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("memberId", memberId);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.PACKAGELIST, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("课时包列表" + SvrInfo.PACKAGELIST + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("课时包列表" + response);
				PackageListStruct packageListStruct = null;
				try {
					packageListStruct = JsonUtil.ToEntity(response, PackageListStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (packageListStruct != null) {
					if (packageListStruct.getResCode() == 200) {
						Message msg = new Message();
						msg.what = 100;
						msg.obj = packageListStruct;
						handler.sendMessage(msg);
					} else if (packageListStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("课时包列表---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(101);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Enrols a member in a class with a chosen package: memberPackageId, memberId, classId, and
	 * parentId sent as loginUserId. Network failures send 201.
	 */
	public static void enroll(final Context mContext, String memberPackageId, String memberId, String classId, String parentId,
			final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("memberPackageId", memberPackageId);
		map.put("memberId", memberId);
		map.put("classId", classId);
		map.put("loginUserId", parentId);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.ENROLL, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("会员报班" + SvrInfo.ENROLL + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("会员报班" + response);
				BaseStruct baseStruct = null;
				try {
					baseStruct = JsonUtil.ToEntity(response, BaseStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The mapped BaseStruct goes out under 200 whatever its code, and with obj null if
				// mapping failed, so the handler must check both.
				Message msg = new Message();
				msg.what = 200;
				msg.obj = baseStruct;
				handler.sendMessage(msg);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("会员报班---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(201);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Submits a lesson rating with label, remark and anonymity flag. Every reply but 308 sends 110
	 * with the CommentSubmitStruct, whose code the handler reads. A network failure sends no message.
	 */
	public static void submitComment(final Activity activity, final Context mContext, String lessonId, int value, String lable,
			String reamrk, int isAnonymous, String appUserId, String memberId, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("lessonId", lessonId);
		map.put("value", value);
		// The keys lable and reamrk are sent spelled exactly as here; changing the spelling
		// changes what the server receives.
		map.put("lable", lable);
		map.put("reamrk", reamrk);
		map.put("isAnonymous", isAnonymous);
		map.put("appUserId", appUserId);
		map.put("memberId", memberId);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.SUBMITCOMMENT, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("提交评论" + SvrInfo.SUBMITCOMMENT + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("提交评论" + response);
				CommentSubmitStruct commentSubmitStruct = null;
				try {
					commentSubmitStruct = JsonUtil.ToEntity(response, CommentSubmitStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (commentSubmitStruct != null) {
					if (commentSubmitStruct.getResCode() != 308) {
						Message msg = new Message();
						msg.what = 110;
						msg.obj = commentSubmitStruct;
						handler.sendMessage(msg);
					} else if (commentSubmitStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("提交评论---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads one lesson evaluation, sending id as tssLessonsEvaluationId. The body maps to
	 * CommentDetailsStruct. 200 sends it under 100, 308 logs out, and other codes send nothing; a
	 * network failure sends 101.
	 */
	public static void getComment(final Activity activity, final Context mContext, String id, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("tssLessonsEvaluationId", id);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.GETCOMMENT, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("获取评论" + SvrInfo.GETCOMMENT + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("获取评论" + response);
				CommentDetailsStruct commentDetailsStruct = null;
				try {
					commentDetailsStruct = JsonUtil.ToEntity(response, CommentDetailsStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (commentDetailsStruct != null) {
					if (commentDetailsStruct.getResCode() == 200) {
						Message msg = new Message();
						msg.what = 100;
						msg.obj = commentDetailsStruct;
						handler.sendMessage(msg);
					} else if (commentDetailsStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("获取评论---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(101);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads a page of courses that await evaluation, sending the UserUtil.getBBId id as studentId.
	 * On 200 the mapped CoursesEvaluateStruct's getData() goes out under 300; 308 logs out; other
	 * codes toast getResMsg() and send 301, as does a network failure.
	 */
	public static void coursesEvaluate(final Activity activity, final Context mContext, final Handler handler, int pageNo,
			int pageSize) {
		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		map.put("studentId", UserUtil.getBBId());

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.COURSEEVALUATE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("强制评价的课程" + SvrInfo.COURSEEVALUATE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("强制评价的课程" + response);
				CoursesEvaluateStruct coursesEvaluateStruct = JsonUtil.ToEntity(response, CoursesEvaluateStruct.class);
				if (coursesEvaluateStruct != null) {
					if (coursesEvaluateStruct.getResCode() == 200) {
						Message message = new Message();
						message.what = 300;
						message.obj = coursesEvaluateStruct.getData();
						handler.sendMessage(message);
					} else if (coursesEvaluateStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, coursesEvaluateStruct.getResMsg());
						handler.sendEmptyMessage(301);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("强制评价的课程---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(301);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Reports usage, sending appuserid as userId and studentId as babyId, and takes no handler.
	 * The reply is read only to catch 308, and a network failure shows the HTTP error toast.
	 */
	public static void useLog(final Activity activity, final Context mContext, String appuserid, String studentId) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("userId", appuserid);
		map.put("babyId", studentId);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.USERLOG, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if ((result != null) && (result.code == 308)) {
					Utils.loginOut(mContext, activity);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("日志统计接口---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads the about-us content with contentType 2. On 200, result.content goes out under 200;
	 * 308 logs out; other codes toast.
	 */
	public static void aboutUs(final Activity activity, final Context mContext, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("contentType", 2);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.ABOUTUS, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("关于我们" + SvrInfo.ABOUTUS + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("关于我们" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						message.what = 200;
						message.obj = result.content;
						handler.sendMessage(message);

					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("关于我们---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Sends a GET to the API test endpoint with the fixed values 22 and 33 as aData and bData, and
	 * only logs the reply; failures show the HTTP error toast.
	 */
	public static void sum(final Context mContext, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("aData", 22);
		map.put("bData", 33);

		RequestParams params = Utils.genSign(map);

		asyncHttpClient.get(null, SvrInfo.APITEST, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("api测试" + SvrInfo.APITEST + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("api测试" + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("api测试---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * 更新播放次数
	 * 
	 * @param activity
	 * @param mContext
	 * @param resourceId
	 */
	public static void updateplay(final Activity activity, final Context mContext, String resourceId) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("resourceId", resourceId);

		// Family-extension endpoints are signed with that package's genSignFamily instead of
		// Utils.genSign.
		final RequestParams params = com.zaldanor.qinziparent.familyExtension.utils.Utils.genSignFamily(map);

		asyncHttpClient.get(null, SvrInfo.UPDATEPLAYNUM, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				Utils.LogLock("更新播放次数" + SvrInfo.UPDATEPLAYNUM + params.toString());
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("更新播放次数" + response);
				SvrResultStruct result = null;
				try {
					JSONObject json = new JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Only 308 is acted on; any other reply is logged and otherwise ignored.
				if ((result != null) && (result.code == 308)) {
					Utils.loginOut(mContext, activity);

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				// A failure here is only logged; no toast is shown.
				Utils.LogLock("更新播放次数" + response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}

		});
	}

	// 下载lrc歌词
	public static void downloadLRC(Context context, ZDStruct.ParentCCStruct parentCC, final Handler handler, final int position) {
		String url = parentCC.lrc_path;
		// The file lands at the external storage directory, then Constant.ZHUDOU_MUSIC, then
		// materialId and ".lrc"; for materialId "m1" the name ends in m1.lrc. The concatenation
		// turns the File into its path string.
		String localpath = Environment.getExternalStorageDirectory() + Constant.ZHUDOU_MUSIC + parentCC.materialId + ".lrc";

		// The download runs through the shared xUtils HttpUtils, not the async client used
		// elsewhere, so no cancelRequests or dismissNetDialog is involved.
		httputil.download(url, localpath, new RequestCallBack<File>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// handler may be null. On success the list position goes back under 400, so the
				// caller can match it to the item that started the download.
				if (handler != null) {
					Message message = new Message();
					message.obj = position;
					message.what = 400;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});

	}

	/**
	 * Likes a resource for the identity id from the family-extension getAuthId. The view v is
	 * disabled while the request runs and re-enabled in onFinish. 200 sends an empty 1100, -1
	 * sends 1200, 308 logs out, and other codes toast; a network failure only toasts.
	 */
	public static void lauderge(final Activity activity, final Context mContext, final Handler handler, String materialId, final View v) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("authorizedIdentityId", com.zaldanor.qinziparent.familyExtension.utils.Utils.getAuthId());
		map.put("resourceId", materialId);

		final RequestParams params = com.zaldanor.qinziparent.familyExtension.utils.Utils.genSignFamily(map);

		asyncHttpClient.get(null, SvrInfo.LAUDERGE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				Utils.LogLock("点赞" + SvrInfo.LAUDERGE + params.toString());

				// Disabling in onStart covers the whole request, so repeated taps cannot start
				// another like until onFinish.
				v.setEnabled(false);

				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("点赞" + response);
				// Only HTTP status 200 is parsed; any other success status leaves the handler
				// without a message.
				if (statusCode == 200) {
					SvrResultStruct result = null;
					try {
						JSONObject json = new JSONObject(response);
						result = Parase_ResultJsons.ProcessResultJsons(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A body that does not parse returns here; onFinish still re-enables v.
					if (result == null) {
						return;
					}

					if (result.code == 200) {
						handler.sendEmptyMessage(1100);

					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else if (result.code == -1) {
						handler.sendEmptyMessage(1200);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("点赞" + response);
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {

				super.onFinish();

				// v is re-enabled after success and failure alike, since onFinish follows both.
				v.setEnabled(true);

				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Activates the family extension with the authorization code, groupCode, channel and
	 * authorized identity id. 200 sends an empty 2000 and 308 logs out. Any other code, a non-200
	 * HTTP status, or a network failure sends what 3000 with a text to show, taken from the server
	 * or fixed in this method.
	 */
	public static void activateFamily(final Activity activity, final Context mContext, String code, String groupCode, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("authorizedIdentityId", com.zaldanor.qinziparent.familyExtension.utils.Utils.getAuthId());
		map.put("groupCode", groupCode);
		map.put("authorizationCode", code);
		map.put("channel", Constant.channel);

		final RequestParams params = com.zaldanor.qinziparent.familyExtension.utils.Utils.genSignFamily(map);

		// This call passes mContext as the request context, so the cancelRequests in onFinish
		// targets the same context the request was made with.
		asyncHttpClient.get(mContext, SvrInfo.ACTIVEFAMILY, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				Utils.LogLock("家庭延伸激活" + SvrInfo.ACTIVEFAMILY + params.toString());

				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("家庭延伸激活" + response);
				if (statusCode == 200) {
					SvrResultStruct result = null;
					try {
						JSONObject json = new JSONObject(response);
						result = Parase_ResultJsons.ProcessResultJsons(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A body that does not parse returns here with no handler message.
					if (result == null) {
						return;
					}

					if (result.code == 200) {
						handler.sendEmptyMessage(2000);

					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Message message = new Message();
						message.what = 3000;
						message.obj = result.message;
						handler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = 3000;
					message.obj = "网络不稳定,请重新扫码";
					handler.sendMessage(message);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Message message = new Message();
				message.what = 3000;
				message.obj = "激活失败,请重新扫码";
				handler.sendMessage(message);
				Utils.LogLock("家庭延伸激活" + response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads material categories for the family extension, with channel, versionCode 1 and the ids
	 * from getAuthIds. The body maps to MaterialCategoryStruct. 200 sends it under 100, 308 logs
	 * out, and other codes send nothing.
	 */
	public static void materialCategory(final Activity activity, final Context mContext, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("channel", Constant.channel);
		map.put("versionCode", 1);
		map.put("authorizedIdentityId", com.zaldanor.qinziparent.familyExtension.utils.Utils.getAuthIds());

		final RequestParams params = com.zaldanor.qinziparent.familyExtension.utils.Utils.genSignFamily(map);

		asyncHttpClient.get(null, SvrInfo.MATCATEGORY, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("主题分类" + SvrInfo.MATCATEGORY + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("主题分类" + response);

				// JsonUtil.ToEntity maps the whole body, so the code checked below is the struct's
				// own resCode.
				MaterialCategoryStruct categoryStruct = JsonUtil.ToEntity(response, MaterialCategoryStruct.class);
				if (categoryStruct != null) {
					if (categoryStruct.getResCode() == 200) {
						Message message = new Message();
						message.what = 100;
						message.obj = categoryStruct;
						handler.sendMessage(message);
					} else if (categoryStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("主题分类---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads the materials of a category and sub-category as one page. On 200 it packs the result,
	 * together with the caller's adapter, list, WebView and url, into a Bundle sent under 200, so
	 * the handler has all it needs to refresh the screen. 308 logs out; other codes send nothing.
	 */
	public static void getMaterial(final Activity activity, final Context mContext, String id, String materialCategoryId, final Handler handler, final BaseAdapter baseAdapter, final List<MaterialStruct.DataBean.ListBean> materials, final WebView webView, final String url) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("channel", Constant.channel);
		map.put("authorizedIdentityId", com.zaldanor.qinziparent.familyExtension.utils.Utils.getAuthIds());
		map.put("materialCategoryId", id);
		map.put("subMaterialCategoryId", materialCategoryId);
		map.put("pageNo", 1);
		// pageNo 1 with pageSize 1000 asks for one page of up to 1000 items instead of paging.
		map.put("pageSize", 1000);

		final RequestParams params = com.zaldanor.qinziparent.familyExtension.utils.Utils.genSignFamily(map);

		asyncHttpClient.get(null, SvrInfo.MATERIAL, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("获取素材" + SvrInfo.MATERIAL + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("获取素材" + response);

				MaterialStruct materialStruct = JsonUtil.ToEntity(response, MaterialStruct.class);
				if (materialStruct != null) {
					if (materialStruct.getResCode() == 200) {
						Message message = new Message();
						message.what = 200;
						Bundle bundle = new Bundle();
						bundle.putSerializable("struct", materialStruct);
						// baseAdapter and materials must be Serializable at run time, or these
						// casts throw ClassCastException.
						bundle.putSerializable("adapter", (Serializable) baseAdapter);
						bundle.putSerializable("materials", (Serializable) materials);
						// A WebView is not Serializable; it rides in a one-element array.
						bundle.putSerializable("webView", new Object[]{webView});
						bundle.putString("url", url);
						// getExtendParams() must be non-null on a 200 reply, since its category
						// type is read here.
						bundle.putInt("materialCategoryType", materialStruct.getExtendParams().getMaterialCategoryType());
						message.obj = bundle;
						handler.sendMessage(message);
					} else if (materialStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("获取素材---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Checks whether the identity from getAuthId has liked resource id. The body maps to
	 * IsLikedStruct. 200 sends it under 200, 308 logs out, and other codes send nothing; a network
	 * failure only toasts.
	 */
	public static void sourceIsLiked(final Activity activity, final Context mContext, String id, final Handler handler) {
		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("channel", Constant.channel);
		map.put("authorizedIdentityId", com.zaldanor.qinziparent.familyExtension.utils.Utils.getAuthId());
		map.put("resourceId", id);

		final RequestParams params = com.zaldanor.qinziparent.familyExtension.utils.Utils.genSignFamily(map);

		asyncHttpClient.get(null, SvrInfo.ISLIDED, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("是否被点赞" + SvrInfo.ISLIDED + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("是否被点赞" + response);

				IsLikedStruct likedStruct = JsonUtil.ToEntity(response, IsLikedStruct.class);
				if (likedStruct != null) {
					if (likedStruct.getResCode() == 200) {
						Message msg = new Message();
						msg.what = 200;
						msg.obj = likedStruct;
						handler.sendMessage(msg);
					} else if (likedStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("是否被点赞---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});
	}

	/**
	 * Attendance operation for the ids in idsStr. Success sends an empty 200; a refusal shows the
	 * server's message and, like a network failure, sends 201.
	 */
	public static void attendanceoperatedo(final Activity activity, final Context mContext, String type, String idsStr, int baby_id, String imgs, int operator_type, final Handler handler) {
		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		// Arguments are sent under other keys: type as lessonsId, imgs as type, baby_id as
		// attendenceStatus and operator_type as operatorType, so callers must pass values in this
		// order.
		map.put("lessonsId", type);
		map.put("idsStr", idsStr);
		map.put("type", imgs);
		map.put("operatorType", operator_type);
		map.put("attendenceStatus", baby_id);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.OPERSTEATTENDANCEDO, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("签到" + SvrInfo.OPERSTEATTENDANCEDO + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("签到" + response);
				SvrResultStruct result = null;
				try {
					JSONObject json = new JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					Utils.LogLock("111111111111111111");
					if (result.code == 200) {
						Message msg = new Message();
						msg.what = 200;
						handler.sendMessage(msg);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.LogLock("222222222222222");
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(201);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("考勤---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(201);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});
	}

	/**
	 * Print request for one attendance record. Success sends the server message as obj under 200;
	 * a refusal or a network failure sends 201.
	 */
	public static void pringAttendance(final Activity activity, final Context mContext, String id, final Handler handler) {
		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("attendanceId", id);

		RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.PRINGATTENDANCE, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("打印考勤" + SvrInfo.PRINGATTENDANCE + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("打印考勤" + response);

				SvrResultStruct result = null;
				try {
					JSONObject json = new JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						// The success obj is the server's message text, not its content.
						message.obj = result.message;
						message.what = 200;
						handler.sendMessage(message);
					} else if (result.code == 308) {
						Utils.loginOut(mContext, activity);
					} else {
						Utils.ShowToast(mContext, result.message);
						handler.sendEmptyMessage(201);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("考勤---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
				handler.sendEmptyMessage(201);
			}

			@Override
			public void onFinish() {
				// onFinish only cancels requests for this call and does not call dismissNetDialog.
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * Loads a page of class-consumption records for one month, sending vipId as memberPackageId
	 * with year, month and paging. The body maps to ClassConsumeStruct. 200 sends getData() under
	 * 200 and 308 logs out; other codes and network failures send nothing to the handler.
	 */
	public static void getClassConsumeList(final Activity activity, final Context mContext, String vipId, int pageNo, int pageSize, String year, String month, final Handler handler) {
		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		map.put("memberPackageId", vipId);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		map.put("year", year);
		map.put("month", month);

		RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.GETCLASSCONSUMELIST, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("耗课记录" + SvrInfo.GETCLASSCONSUMELIST + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("耗课记录" + response);
				ClassConsumeStruct consumeStruct = null;

				try {
					consumeStruct = JsonUtil.ToEntity(response, ClassConsumeStruct.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (consumeStruct != null) {
					if (consumeStruct.getResCode() == 200) {
						Message message = new Message();
						message.what = 200;
						message.obj = consumeStruct.getData();
						handler.sendMessage(message);
					} else if (consumeStruct.getResCode() == 308) {
						Utils.loginOut(mContext, activity);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("考勤---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * 删除用户
	 */
	public static void delUser(final Context mContext, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);
		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.DELUSER, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("删除账户" + "---" + SvrInfo.DELUSER + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("删除账户" + "---" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {

						Message message = new Message();
						message.obj = result.content;
						// Success comes back under 210 with result.content. There is no 308
						// branch, so any other code shows result.message.
						message.what = 210;
						handler.sendMessage(message);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("删除账户" + "---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * 获取隐私政策
	 */
	public static void getPrivacy(final Context mContext, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		// contentType is 2, the same value aboutUs sends, but this request goes to the PRIVACY
		// endpoint.
		map.put("contentType", 2);

		final RequestParams params = Utils.genSign(map);

		asyncHttpClient.post(null, SvrInfo.PRIVACY, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("隐私政策" + SvrInfo.PRIVACY + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("隐私政策" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						message.what = 200;
						// On 200 only the content goes out; getNewPrivacy sends the whole result
						// instead.
						message.obj = result.content;
						handler.sendMessage(message);

					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("隐私政策---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

	/**
	 * 获取新版隐私政策
	 * 
	 * @param mContext
	 * @param handler
	 */
	public static void getNewPrivacy(final Context mContext, final Handler handler) {

		Map<String, Object> map = ProcessHttpPostParams.ProcessParams(mContext);

		map.put("contentType", 2);

		final RequestParams params = Utils.genSign(map);

		// This is a GET to NEWPRIVACY, where getPrivacy uses a POST to PRIVACY.
		asyncHttpClient.get(null, SvrInfo.NEWPRIVACY, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Utils.LogLock("隐私政策" + SvrInfo.NEWPRIVACY + params.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Utils.LogLock("隐私政策" + response);
				SvrResultStruct result = null;
				try {
					org.json.JSONObject json = new org.json.JSONObject(response);
					result = Parase_ResultJsons.ProcessResultJsons(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (result != null) {
					if (result.code == 200) {
						Message message = new Message();
						message.what = 201;
						// The whole SvrResultStruct is the obj under 201, so the handler reads
						// content and message from it.
						message.obj = result;
						handler.sendMessage(message);
					} else {
						Utils.ShowToast(mContext, result.message);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Utils.LogLock("隐私政策---onFailure---" + response);
				throwable.printStackTrace();
				Utils.ShowHttpErrorToast(mContext);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissNetDialog(mContext);
				asyncHttpClient.cancelRequests(mContext, true);
			}
		});

	}

}
