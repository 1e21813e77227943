package sap.jdbc4.sqlanywhere;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the message bundle of the SQL Anywhere JDBC driver: the messages lie in
 * IResource.properties beside this class.
 */
class IResource {
    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("sap.jdbc4.sqlanywhere.IResource");

    static String getString(String key) {
        return MESSAGES.getString(key);
    }

    static String getString(String key, String arg) {
        return MessageFormat.format(MESSAGES.getString(key), arg);
    }
}
