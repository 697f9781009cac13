/*
 * Checks a phone number. An empty value fails only when the validator was built as required, and
 * then it gets the required-field message.
 */
package Datas;

import Langues.Trd;
import app.util.StringUtil;

import org.jdesktop.beansbinding.Validator;

public class PhoneValidator extends Validator {
    private boolean required;

    public PhoneValidator(boolean required) {
        this.required = required;
    }

    public PhoneValidator() {
        this(false);
    }

    public Result validatePhone(String phone) { // Validate any phone number entered
        Result result = null;
        boolean isEmpty = StringUtil.isEmptyOrNull(phone);
        // Seule la validation des champs obligatoire vide est traitée ici.
        if (required && isEmpty) {
            result = new Result(this, null, Trd.getStrApp("ChampObligatoire"));
        }
        phone = phone;
        // A non-empty number is normalized before the validity check, so only the normalized form
        // has to pass. Empty optional values return null, meaning valid.
        if (result == null && !StringUtil.isEmptyOrNull(phone)) {
            if (!Appli.PhoneNumbers.isValidPhone(Appli.PhoneNumbers.normalize(phone))) {
                result = new Result(this, null, Trd.getStrApp("Numéro de téléphone mobile incorrect"));
            }
        }
        return result;
    }

    @Override
    public Result validate(Object value) {
        return validatePhone((String) value);
    }

}
