/*
 * Stateless helpers in a companion object: span styling for hints and highlights, string masking,
 * hex color text, digit and email checks, month length and clipboard copy.
 */
package com.galnebex.date

import android.content.Context
import android.graphics.Color
import android.text.ClipboardManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import java.util.Calendar
import java.util.regex.Pattern

class DateUtils {
    companion object {

        /**
         * 对于 editText 中的 hint，设置不同的 size
         */
        fun setHintWithSize(view: EditText, hint: String, size: Int) {
            val spannableString = SpannableString(hint)
            // The true flag makes size count in dip rather than pixels.
            val spanSize = AbsoluteSizeSpan(size, true)
            spannableString.setSpan(
                spanSize, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view.hint = SpannedString(spannableString)
        }

        /**
         * 保留前 endIndex 个字符，接上 replaceStr，再接上末尾 endPos 个字符
         */
        fun replaceMiddle(endIndex: Int, endPos: Int, str: String, replaceStr: String): String {
            // Throws StringIndexOutOfBoundsException if endIndex or endPos exceeds the length, e.g.
            // ("abcdef", 1, 2, "**") gives "a**ef"; only the tail is trimmed.
            return StringBuilder()
                    .append(str.substring(0, endIndex))
                    .append(replaceStr)
                    .append(str.substring(str.length - endPos).trim())
                    .toString()
        }

        /**
         * 文字高亮处理
         */
        fun highlightText(text: String, target: String, color: Int): SpannableStringBuilder {
            val stringBuilder = SpannableStringBuilder(text)
            // Quoting makes target match literally and case-sensitively; each non-overlapping
            // match gets its own color span.
            val pattern = Pattern.compile(Pattern.quote(target))
            val matcher = pattern.matcher(text)

            while (matcher.find()) {
                stringBuilder.setSpan(ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return stringBuilder
        }

        /**
         * RGB 转 Hex
         */
        fun colorToHex(color: Int): String {
            // Alpha is dropped and each channel is padded to two upper-case digits, e.g. red 255,
            // green 10, blue 0 gives "ff", "a" then "0a", "0", "00", so "#FF0A00".
            var r = Integer.toHexString(Color.red(color))
            var g = Integer.toHexString(Color.green(color))
            var b = Integer.toHexString(Color.blue(color))
            val strBuffer = StringBuffer()
            if (r.length==1){
                r = "0$r"
            }
            if (g.length==1){
                g = "0$g"
            }
            if (b.length==1){
                b = "0$b"
            }
            strBuffer.append ("#").append (r.uppercase()).append (g.uppercase()).append (b.uppercase())
            return strBuffer.toString()
        }

        /**
         * 判断一个字符串是否是数字
         */
        fun isNumeric(str: String?): Boolean {
            // Null and empty give false; otherwise every character, scanned from last to first,
            // must be a Character.isDigit digit, so "-1" and "1.5" are false.
            if (str == null) return false

            var length = str.length
            if (length == 0) {
                return false
            }
            do {
                if (!Character.isDigit(str[--length])) {
                    return false
                }
            } while (length > 0)

            return true
        }

        /**
         * 判断一个字符串是否是邮箱地址
         */
        fun isEmail(text: String?): Boolean {
            if (text == null) return false
            if (text.isEmpty()) return false
            // Leading and trailing whitespace is allowed, the local part starts with a word
            // character, and the text must end in a dot plus letters only.
            val pattern =
                    Pattern.compile("^\\s*\\w+(?:\\.?[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*\$")
            return pattern.matcher(text).matches()
        }

        /**
         * 根据年月获取所在月是多少天
         * @param year 年
         * *
         * @param month 月
         * *
         * @return 该月有多少天
         */
        fun getDaysInMonth(year: Int, month: Int): Int {
            // month is 1-based; e.g. month 4 becomes index 3, day 1 rolled back one wraps to the
            // last day within April without changing the month, giving 30.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month - 1)
            calendar.set(Calendar.DATE, 1)
            calendar.roll(Calendar.DATE, -1)
            return calendar.get(Calendar.DATE)
        }

        /**
         * Copy a text to clipboard
         */
        fun copyToClipboard(context: Context, text: String) {
            val clipboardManager = context.getSystemService(
                    Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Replaces the current clipboard content with the plain text.
            clipboardManager.text = text
        }
    }
}
