/*
 * Lenient number parsing that reads the longest leading run of allowed characters and falls back
 * to 0 on any parse failure, plus range clamping and a nullable Integer conversion.
 */
package Lib;

public class MathFct {

  /**
   * If mini exceeds maxi, the first test wins: (5, 10, 0) returns 10.
   */
  public static int getInMinMax(int value, int mini, int maxi) {
    if (value < mini) {
      value = mini;
    } else if (value > maxi) {
      value = maxi;
    }

    return value;
  }

  /**
   * Removes spaces, then parses the prefix of digits and minus signs, so "1 234abc" gives 1234. An
   * empty prefix, a misplaced minus as in "12-3", or a value beyond int range gives 0. The
   * argument must not be null, because replace is called on it first.
   */
  public static int atoiAvecSuppressionEspaces(String chaine) {
    int ret = 0;
    chaine = chaine.replace(" ", "");

    int lenChaine = chaine.length();
    int posFin;

    for (posFin = 0; posFin < lenChaine; posFin++) {
      char ch = chaine.charAt(posFin);

      if (Character.isDigit(ch) == false && ch != '-') {
        break;
      }
    }
    try {
      ret = Integer.parseInt(chaine.substring(0, posFin));
    } catch (Exception ex) {
      ret = 0;
    }

    return ret;
  }

  public static int atoi(String chaine, boolean trimEspaces, boolean supprimeCharacteresEspaces) {
    int ret = 0;

    if (chaine != null) {

      // Removing spaces takes precedence, and trimEspaces applies only when
      // supprimeCharacteresEspaces is false; trimming removes only leading and trailing
      // whitespace, so " 12 34 " gives 12.
      if (supprimeCharacteresEspaces) {
        chaine = chaine.replace(" ", "");
      } else if (trimEspaces) {
        chaine = chaine.trim();
      }

      int lenChaine = chaine.length();
      int posFin;

      for (posFin = 0; posFin < lenChaine; posFin++) {
        char ch = chaine.charAt(posFin);

        if (Character.isDigit(ch) == false && ch != '-') {
          break;
        }
      }
      try {
        ret = Integer.parseInt(chaine.substring(0, posFin));

      } catch (Exception ex) {
        ret = 0;

      }
    }

    return ret;
  }

  /**
   * Follows the same rules as atoi but with long range, so "9999999999" parses instead of giving
   * 0.
   */
  public static long atol(String chaine, boolean trimEspaces, boolean supprimeCharacteresEspaces) {
    long ret = 0;

    if (chaine != null) {

      if (supprimeCharacteresEspaces) {
        chaine = chaine.replace(" ", "");
      } else if (trimEspaces) {
        chaine = chaine.trim();
      }

      int lenChaine = chaine.length();
      int posFin;

      for (posFin = 0; posFin < lenChaine; posFin++) {
        char ch = chaine.charAt(posFin);

        if (Character.isDigit(ch) == false && ch != '-') {
          break;
        }
      }
      try {
        ret = Long.parseLong(chaine.substring(0, posFin));

      } catch (Exception ex) {
        ret = 0;

      }
    }

    return ret;
  }

  /**
   * Accepts digits and at most one dot, with no sign: "3.14.15" gives 3.14, and "-1.5" gives 0.
   */
  public static float atof(String chaine) {
    float ret = 0;
    chaine = chaine.replace(" ", "");

    int lenChaine = chaine.length();
    int posFin = 0;
    boolean pointTrouve = false;

    while (posFin < lenChaine) {
      char ch = chaine.charAt(posFin);

      if (Character.isDigit(ch)) {
        posFin++;
        continue;
      }
      if (ch != '.' || (pointTrouve) == true) {
        break;
      }
      posFin++;
      pointTrouve = true;
    }

    try {
      ret = Float.parseFloat(chaine.substring(0, posFin));
    } catch (Exception ex) {
      ret = 0;
    }

    return ret;
  }

  /**
   * Null gives null; any other text goes through Integer.valueOf, so non-numeric input throws
   * NumberFormatException.
   */
  public static Integer valueOfOrNull(String txt) {
    Integer ret = null;

    if (txt != null) {
      ret = Integer.valueOf(txt);
    }

    return ret;
  }
}
