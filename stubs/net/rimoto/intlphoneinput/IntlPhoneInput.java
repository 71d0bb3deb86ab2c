/*
 * Stand-in for the intl-phone-input library, which no registry here serves: a phone number field
 * that reads and checks its number with libphonenumber in a default region. Only the members that
 * the app calls.
 */
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class IntlPhoneInput extends EditText {

    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    /** The region, as an ISO code, that a number typed without its country code is read in. */
    private String region;

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setEmptyDefault(String iso) {
        region = iso;
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber number = parse();
        return number != null && phoneNumberUtil.isValidNumber(number);
    }

    /** The number in E.164 form, or null when it can't be read. */
    public String getNumber() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? null : phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            return phoneNumberUtil.parse(getText().toString(), region);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
