package Annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation pour le nom de table sur des classes
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface NomTable{
    /**
     * retourne le nom de la table SQL correspondant à cette classe
     */
    String value();
}
