package Datas;

import Langues.Trd;
import app.util.StringUtil;
import mail.WebUtils;

import org.jdesktop.beansbinding.Validator;

public class EmailValidator extends Validator {
	private boolean required = false;
	private final boolean bracketed;
	private final boolean splitOnComma;
        private final boolean ignoreTags;

	public EmailValidator(boolean required, boolean bracketed, boolean ignoreTags, boolean commaSep) {
		this.required = required;
		this.bracketed = bracketed;
		this.splitOnComma = commaSep;
                this.ignoreTags = ignoreTags;
	}
	
	public EmailValidator() {
		this(false, false);
	}

	public EmailValidator(boolean required, boolean bracketed) {
		this(required, bracketed, false, false);
	}

	// Méthode utilisée par validate
	public Result validateEmail(String email) { // Validate any email address entered
		Result result = null;
                boolean isEmpty = StringUtil.isEmptyOrNull(email);
                
                // Seule la validation des champs obligatoire vide est traitée ici.
                // Les champs optionnels vides seront traitées dans la fonction !isEmpty ci-dessous
                if(required && isEmpty){
                    result = new Result(this, null, Trd.getStrApp("ChampObligatoire"));
                }
                String[] emails;
                if(splitOnComma) {
                    emails = email.split(",");
                } else {
                    emails = new String[] {email};
                }
                for(String aEmail : emails) {
                    // Done if anyone detected during email processing
                    if(result != null) break;

                    // Si l'adresse email n'est pas vide:
                    if (!StringUtil.isEmptyOrNull(aEmail)) {
                        // On vérifier si l'adresse n'est pas à ignorer si contient un tag:
                        if(!ignoreTags || !aEmail.contains("[")) {
                            boolean validEmail;
                            if(bracketed) {
                                validEmail = WebUtils.isBracketedEmailValid(aEmail);
                            } else {
                                validEmail = WebUtils.isEmailValid(aEmail);
                            }
                            if (!validEmail) {
                                result = new Result(this, null, Trd.getStrApp("Adresse email incorrecte"));
                            }
                        }
                    }
                }
		return result;
	}

        @Override
        public Result validate(Object value) {
            return validateEmail((String)value);
        }

}
