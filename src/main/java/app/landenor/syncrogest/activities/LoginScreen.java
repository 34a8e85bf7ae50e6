/*
 * Signs a user in, then chains the calls that load the user and the company before opening the
 * main menu. doLogin sends the credentials and an optional two-factor code. On success GoNextLogin
 * stores the credentials and the session token, doGetUser saves the user, and getAzienda saves the
 * company and starts MenuContainer. One loading dialog is shown at the start of doLogin and stays
 * up through the whole chain; each failure branch dismisses it and shows a toast or dialog. A 401
 * reply may swap the form for the code view, or renew the installation token and retry.
 */
package app.landenor.syncrogest.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ApiError;
import app.landenor.syncrogest.entities.Azienda;
import app.landenor.syncrogest.entities.Utente;
import app.landenor.syncrogest.entities.interfaces.MyPermissionCheckerListener;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.SharedPreferences.AppPreferences;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.SharedPreferenceDao;
import app.landenor.syncrogest.utils.dialogs.Dialogs;
import app.landenor.syncrogest.utils.dialogs.LoadingDialog;
import app.landenor.syncrogest.webservice.Ws;
import app.landenor.syncrogest.webservice.WsCommon;
import app.landenor.syncrogest.webservice.WsTokens;
import app.landenor.syncrogest.webservice.WsUtenti;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raycoarana.codeinputview.CodeInputView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity che contiene i 2 campi necessari per l'autenticazione dell'utente al server
 */
public class LoginScreen extends ParentUnlogged {


	/**
	 * Refers to this activity, so the anonymous callbacks below can pass it as a Context.
	 */
	private LoginScreen me = this;
	private EditText edittext_username;
	private EditText edittext_password;
	private LinearLayout layoutLogin;
	private LinearLayout layout2fa;
	private TextView txtCancelAuth2;
	private TextView button_login;
	private ImageView info;
	private CodeInputView codeInputView;
	private TextView txtAutoAcceptPrivacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_screen);
		txtAutoAcceptPrivacy = findViewById(R.id.txtAutoAcceptPrivacy);
		txtAutoAcceptPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
		edittext_username = (EditText) findViewById(R.id.username);
		edittext_password = (EditText) findViewById(R.id.password);
		// The fields are prefilled from the stored credentials; when both are non-empty, the login
		// starts by itself at the end of onCreate.
		edittext_username.setText(appPreferences.getUsername());
		edittext_password.setText(appPreferences.getPassword());
		layoutLogin = (LinearLayout) findViewById(R.id.layoutLogin);
		layout2fa = (LinearLayout) findViewById(R.id.layout2Fa);
        codeInputView = (CodeInputView) findViewById(R.id.codeInput);
        // A completed code runs the login again with the typed code as the two-factor token,
        // reading username and password from the fields, which are still filled.
        codeInputView.addOnCompleteListener(completedCode -> doLogin(completedCode));
		txtCancelAuth2 = (TextView) findViewById(R.id.txtCancelAuth2);
		// Going back to the credential form leaves the contents of the code view as they are.
		txtCancelAuth2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layout2fa.setVisibility(View.GONE);
				layoutLogin.setVisibility(View.VISIBLE);
			}
		});
		//gestione intents di uscita
		button_login = (TextView) findViewById(R.id.login);
		//impostazione listeners button
		button_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the button sends no two-factor token.
				doLogin(null);
			}
		});

		//gestione intents di uscita
		info = (ImageView) findViewById(R.id.login_info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(me, InfoScreen.class);
				startActivity(intent);
			}
		});


		String username = edittext_username.getText().toString();
		String password = edittext_password.getText().toString();

		// performClick runs the same listener as a tap, so saved credentials log in without user
		// action. Otherwise, on Android 13 and later, notification permission is requested; both
		// listener methods are empty, so the answer does not change the flow.
		if(username.length()>0 && password.length()>0){
			button_login.performClick();
		}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				ArrayList<String> permissions = new ArrayList<String>(){{
					add(Manifest.permission.POST_NOTIFICATIONS);
				}};
				checkMyPermissions(permissions, new MyPermissionCheckerListener() {
					@Override
					public void permissionRefused() {

					}

					@Override
					public void permissionAccept() {

					}
				});
			}
		}
	}

	/**
	 * Shows the loading dialog before the request. On status_code 1 it returns early and leaves
	 * the dialog to GoNextLogin and the calls after it; every other outcome of onResponse falls
	 * through to the dismiss below. A null token2fa means a plain credential login.
	 */
	public void doLogin(String token2fa){
		String username = edittext_username.getText().toString();
		String password = edittext_password.getText().toString();
		LoadingDialog.getLoadingDialog(me).show();
		WsCommon.login(me, username, password,token2fa, new ApiCallback() {
			@Override
			public void onResponse(int httpStatus, JSONObject result) {
				try {
					int code = result.getInt("status_code");
					String msg = result.getString("message");
					if (code == 1) {
						codeInputView.clearError();
						GoNextLogin(result);
						return;
					} else{
						Ws.checkWsStatusCode(code, msg);
					}
				} catch (JSONException ignored) {
					Toast.makeText(me, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
				LoadingDialog.getLoadingDialog(me).dismiss();
			}

			@Override
			public void onFail(ApiError error) {
				// Only a 401 carries a status_code in its data that picks the follow-up. Other
				// codes just dismiss the dialog, with a toast unless the code is 999.
				if(error.getCode()==401){
					try {
						int code = error.getData().getInt("status_code");
						// Fetches and stores a new installation token, then sends the notification
						// token. The login is retried only when that reply has status true, and as
						// doLogin(null), so a typed two-factor code is not resent. Any failure
						// along this chain dismisses the dialog and shows the generic error.
						if(code == Ws.ERR_WS_INSTALLATION_EXPIRED_OR_EMPTY){
							WsTokens.getInstallationToken(LoginScreen.this, new ApiCallback() {
								@Override
								public void onResponse(int statusCode, JSONObject data) {
									try {
										JSONObject result = data.getJSONObject("result");
										final String installation_token = result.getString("installation_token");
										SharedPreferenceDao.setInstallationToken(LoginScreen.this, installation_token);
										WsTokens.sendNotificationToken(LoginScreen.this, new ApiCallback() {
											@Override
											public void onResponse(int code, JSONObject response) {
												try {
													if(response.getBoolean("status")){
														SharedPreferenceDao.setNotificationTokenSended(LoginScreen.this, true);
														doLogin(null);
														return;
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												LoadingDialog.getLoadingDialog(LoginScreen.this).dismiss();
												Log.e("SENTNOTIFI", "NOTIFIC ON RESPONSE "+code);
												Toast.makeText(LoginScreen.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onFail(ApiError e) {
												LoadingDialog.getLoadingDialog(LoginScreen.this).dismiss();
												Log.e("SENTNOTIFI", "NOTIFIC ON FAIL");
												Toast.makeText(LoginScreen.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
											}
										});
									} catch (JSONException e) {
										LoadingDialog.getLoadingDialog(LoginScreen.this).dismiss();
										e.printStackTrace();
										Toast.makeText(LoginScreen.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFail(ApiError e) {
									LoadingDialog.getLoadingDialog(LoginScreen.this).dismiss();
									Toast.makeText(LoginScreen.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
								}
							});
						}else if(code==Ws.ERR_2FA_REQUIRED){
						    LoadingDialog.getLoadingDialog(LoginScreen.this).dismiss();
                            layoutLogin.setVisibility(View.GONE);
                            layout2fa.setVisibility(View.VISIBLE);
							openKeyboardCode();
						}else if(code==Ws.ERR_2FA_CODE_NOT_VALID){
							LoadingDialog.getLoadingDialog(LoginScreen.this).dismiss();
                            codeInputView.clearFocus();
							Dialogs.showDialogInfoButtonOK(me, me.getString(R.string.codice_non_valido), new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									codeInputView.setCode("");
									codeInputView.setEditable(true);
									codeInputView.setEnabled(true);
									openKeyboardCode();
								}
							});

						}else{
							LoadingDialog.getLoadingDialog(LoginScreen.this).dismiss();
							Dialogs.showDialogInfoButtonOK(me, Ws.checkWsStatusAccount(me, code));
						}
					} catch (JSONException e) {
						LoadingDialog.getLoadingDialog(LoginScreen.this).dismiss();
						Toast.makeText(LoginScreen.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
					}
                }else if(error.getCode()!=999){
					LoadingDialog.getLoadingDialog(LoginScreen.this).dismiss();
					Toast.makeText(LoginScreen.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}else{
					LoadingDialog.getLoadingDialog(LoginScreen.this).dismiss();
				}
			}
		});
	}

	/**
	 * Focus is requested first because showSoftInput acts on the view that holds input focus.
	 */
	public void openKeyboardCode() {
        codeInputView.requestFocus();
        InputMethodManager mgr = (InputMethodManager) codeInputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(codeInputView, InputMethodManager.SHOW_IMPLICIT);
    }

	/**
	 * Runs only after a successful login, with the dialog still showing. When the typed username
	 * differs from the one saved as old, for example user2 after user1, stored app data is cleared
	 * before the new credentials are written. Both the current and the old values are then set to
	 * what was typed.
	 */
	public void GoNextLogin(JSONObject result){
		String username = edittext_username.getText().toString();
		String password = edittext_password.getText().toString();
		// se la sessione precedente ha avuto una username diversa da quella che inserisco ora all'accesso
		if(!username.equals(appPreferences.getUsernameOld())){
			AppPreferences.clearAllData(LoginScreen.this);
		}
		// imposto la username
		appPreferences.setUsername(username);
		// imposto la password
		appPreferences.setPassword(password);
		// imposto la username come username_old
		appPreferences.setUsernameOld(username);
		// imposto la password come password_old
		appPreferences.setPasswordOld(password);
		try {
			// The session token is read from data.token_uid and saved before doGetUser issues the
			// next request. A missing field ends the chain here and dismisses the dialog.
			WsCommon.saveToken(me, result.getJSONObject("data").getString("token_uid"));
			doGetUser();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("GonextLogin", "Error in jsonDecode");
			LoadingDialog.getLoadingDialog(me).dismiss();
			Toast.makeText(me, R.string.generic_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Second step of the chain. Only HTTP 200 with status_code 1 goes on to getAzienda and keeps
	 * the dialog up; every other path dismisses it, and onFail shows no toast for code 999.
	 */
	public void doGetUser(){
		WsUtenti.getUtente(new ApiCallback() {

			@Override
			public void onResponse(int httpStatus, JSONObject response) {
				if (httpStatus == 200) {
					try {
						int code = response.getInt("status_code");
						String msg = response.getString("message");
						if (code == 1) {
							JSONObject responseData = response.optJSONObject("data");
							JSONObject objUtente = responseData.optJSONObject("utente");
							Utente utente = new Utente(new JSONUtil(objUtente));
							// If the JSON has a positive id but the parsed Utente came out with an
							// id below 1, the JSON id is copied in. For example, JSON id 42 with
							// parsed id 0 gives 42.
							if(objUtente.has("id") && objUtente.getInt("id")>0 && utente.getUtenteID()<1){
								utente.setUtenteID(objUtente.getInt("id"));
							}
							// The companies array is stored as its JSON text along with the user.
							WsUtenti.saveUtente(me, utente, objUtente.getJSONArray("aziende").toString());
							getAzienda(utente);
							return;
						} else {
							Ws.checkWsStatusCode(code, msg);
						}
					} catch (JSONException ignored) {
						Toast.makeText(me, R.string.generic_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(me, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
				LoadingDialog.getLoadingDialog(me).dismiss();
			}

			@Override
			public void onFail(ApiError error) {
				LoadingDialog.getLoadingDialog(me).dismiss();
				if(error.getCode()!=999) {
					Toast.makeText(me, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Last step: the company is saved and passed, together with the user, to MenuContainer, with
	 * mainMenuContainer set to true.
	 */
	public void getAzienda(Utente utente){
		WsCommon.getAzienda(me, new ApiCallback() {

			@Override
			public void onResponse(int httpStatus, JSONObject response) {
				if (httpStatus == 200) {
					try {
						int code = response.getInt("status_code");
						String msg = response.getString("message");
						if (code == 1) {
							JSONObject responseData = response.optJSONObject("data");
							JSONObject objAzienda = responseData.optJSONObject("azienda");
							Azienda azienda = new Azienda(new JSONUtil(objAzienda));
							WsCommon.saveAzienda(me, azienda);
							Intent intent = new Intent(LoginScreen.this, MenuContainer.class);
							intent.putExtra("utente", utente);
							intent.putExtra("azienda", azienda);
							intent.putExtra("mainMenuContainer", true);
							startActivity(intent);
							// finishAffinity and the dismiss wait 2000 ms on the main thread, so
							// the loading dialog stays over this screen while MenuContainer
							// starts. finishAffinity then closes this activity and those below it
							// in the task that share its affinity.
							new Handler(Looper.getMainLooper()).postDelayed(() -> {
								finishAffinity();
								LoadingDialog.getLoadingDialog(me).dismiss();
							}, 2000);
							return;
						} else {
							Ws.checkWsStatusCode(code, msg);
						}
					} catch (JSONException ignored) {
						Toast.makeText(me, R.string.generic_error, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(me, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
				LoadingDialog.getLoadingDialog(me).dismiss();
			}

			@Override
			public void onFail(ApiError error) {
				LoadingDialog.getLoadingDialog(me).dismiss();
				if(error.getCode()!=999) {
					Toast.makeText(me, R.string.generic_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendScreen();
	}
}
