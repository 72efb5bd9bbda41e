/*
 * Maps a caught exception to a named category by testing it against each constant's exception
 * class in declaration order. The first class the exception is an instance of wins. Exception is
 * listed last as the catch-all, so any new constant must come before every broader class.
 */
package com.brinotro.diandian.api;

import java.io.IOException;

import org.json.JSONException;

import com.brinotro.diandian.bll.error.HighVersionException;
import com.brinotro.diandian.bll.error.LowVersionException;

public enum ErrorType {
    UserExistException(UserExistException.class),
    UserNotFoundException(UserNotFoundException.class),
    WrongPasswordException(WrongPasswordException.class),
    NotSignInException(NotSignInException.class),
    IOException(IOException.class),
    ParamsInvalidException(ParamsInvalidException.class),
    KitchenExistException(KitchenExistException.class),
    TableNameExistException(TableNameExistException.class),
    JSONException(JSONException.class),
    WrongIdentifyingCode(WrongIdentifyingCodeException.class),
    LowVersionException(LowVersionException.class),
    HighVersionException(HighVersionException.class),
    Exception(Exception.class);

    private Class type;

    ErrorType(Class type) {
        this.type = type;
    }

    /**
     * A FileNotFoundException matches the IOException constant; null matches nothing and yields
     * Exception.
     */
    public static ErrorType fromException(Exception e) {
        for (ErrorType type : ErrorType.values()) {
            if (type.type.isInstance(e)) {
                return type;
            }
        }
        return ErrorType.Exception;
    }
}
