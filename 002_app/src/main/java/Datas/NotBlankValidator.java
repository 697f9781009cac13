/*
 * Rejects a null, empty or whitespace-only string with the required-field message and returns
 * null, meaning valid, for anything else. validate casts its value to String.
 */
package Datas;

import Langues.Trd;
import app.util.StringUtil;

import org.jdesktop.beansbinding.Validator;

public class NotBlankValidator extends Validator {
    
    public Result validateNotBlank(String name) {
        Result result = null;
        boolean isEmpty = name == null || StringUtil.isEmptyOrNull(name.trim());
        if (isEmpty) {
            result = new Result(this, null, Trd.getStrApp("ChampObligatoire"));
        }
        return result;
    }

    @Override
    public Result validate(Object value) {
        return validateNotBlank((String)value);
    }
    
}
