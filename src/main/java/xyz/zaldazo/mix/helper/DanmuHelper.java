/*
 * Builds a styled, two-color line for one chat message: a bold nickname, then the message text.
 * The colors depend on the night-mode preference, and the nickname turns orange when the message's
 * uid matches the saved user uid. User text is HTML-escaped before the markup is parsed.
 */
package xyz.zaldazo.mix.helper;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import xyz.zaldazo.mix.data.model.DanmuModel;

public class DanmuHelper {
    public static Spanned inflate(DanmuModel danmuModel) {
        String nickNameColor = "#9e9e9e"; //用户昵称字体颜色
        String txtColor = "#212121"; //弹幕文字显示颜色

        //颜色换成暗色
        boolean isNightMode = PreferenceHelper.getBoolean(PreferenceHelper.NIGHT_MODE, false);
        if (isNightMode) {
            nickNameColor = "#757575";
            txtColor = "#bababa";
        }

        //如果是自己的弹幕，则把用户昵称的颜色换成橙色
        String uid = PreferenceHelper.getString(PreferenceHelper.USER_UID, "");
        // A null uid throws here. If no user uid is saved, the default "" matches only messages
        // whose uid is also "".
        if (danmuModel.getUid().equals(uid)) {
            nickNameColor = "#FF7700";
        }

        //拼接富文本字符串,并解析
        String htmlString = "<font color='" + nickNameColor + "'><b>"
                + escape(danmuModel.getNickName()) + "&nbsp;&nbsp;</b></font>"
                + "<font color='" + txtColor + "'>" + escape(danmuModel.getTxt()) + "</font>";

        return Html.fromHtml(htmlString);
    }

    //转义用户输入，防止其中的标签被当作富文本解析
    private static String escape(String text) {
        // A null field comes back as null, and string concatenation then shows it as the literal
        // text "null".
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
