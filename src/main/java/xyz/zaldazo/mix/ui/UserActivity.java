/*
 * Chooses between a login form and a logged-in view by whether a nickname is stored in
 * PreferenceHelper. Login sends the account and password through UserService, stores every field
 * of the returned UserInfoEntity, and finishes. Logout calls UserUtils.clearUserInfo and finishes.
 * Nothing is returned to the caller, which sees the outcome only in the stored preferences.
 */
package xyz.zaldazo.mix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import xyz.zaldazo.mix.R;
import xyz.zaldazo.mix.Utils.UserUtils;
import xyz.zaldazo.mix.data.api.UserService;
import xyz.zaldazo.mix.data.entity.UserInfoEntity;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RetrofitHelper;

/**
 * Logged out: account and password, and a log-in button that stores the account's values.
 * Logged in: the nickname and a log-out button.
 */
public class UserActivity extends BaseThemeActivity {
    /**
     * Held so onDestroy can cancel a login still in flight. It is null until the first valid login
     * click, and each later click replaces it.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        final EditText account = findViewById(R.id.edittext_user_account);
        final EditText password = findViewById(R.id.edittext_user_password);
        View login = findViewById(R.id.button_user_login);
        TextView nickname = findViewById(R.id.textview_user_nickname);
        View logout = findViewById(R.id.button_user_logout);

        // The nickname alone decides the logged-in state; the other stored values are not checked
        // here.
        String storedNickname = PreferenceHelper.getString(PreferenceHelper.USER_NICKNAME, null);
        boolean loggedIn = storedNickname != null;
        account.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        password.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        login.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        nickname.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        logout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // The nickname is null when logged out, which leaves the hidden label empty.
        nickname.setText(storedNickname);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are required. If either is empty, a short toast asks for them and no
                // request is made.
                if (account.length() == 0 || password.length() == 0) {
                    Toast.makeText(UserActivity.this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(account.getText().toString(), password.getText().toString());
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the stored user values and closes the screen at once, without
                // switching back to the form.
                UserUtils.clearUserInfo();
                finish();
            }
        });
    }

    private void login(String account, String password) {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the toast and finish must happen.
        subscription = RetrofitHelper.getBuilder("https://capi.douyucdn.cn/").create(UserService.class)
                .login(account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure shows the error's message and leaves the form open for another
                        // try.
                        Toast.makeText(UserActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UserInfoEntity user) {
                        // All eight values are written before finish. The nickname among them is
                        // what this screen reads the next time it opens to decide it is logged in.
                        PreferenceHelper.putString(PreferenceHelper.USER_TOKEN, user.getToken());
                        PreferenceHelper.putString(PreferenceHelper.USER_UID, user.getUid());
                        PreferenceHelper.putString(PreferenceHelper.USER_NICKNAME, user.getNickname());
                        PreferenceHelper.putString(PreferenceHelper.USER_LTKID, user.getLtkid());
                        PreferenceHelper.putString(PreferenceHelper.USER_STK, user.getStk());
                        PreferenceHelper.putString(PreferenceHelper.USER_BIZ, user.getBiz());
                        PreferenceHelper.putString(PreferenceHelper.USER_CT, user.getCt());
                        PreferenceHelper.putString(PreferenceHelper.USER_DEVID, user.getDevid());
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This check covers the case where no login was ever started.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
