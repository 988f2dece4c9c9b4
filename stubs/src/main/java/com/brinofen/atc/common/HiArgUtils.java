/* Stand-in for the platform class com.brinofen.atc.common.HiArgUtils. */
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;

import org.apache.commons.lang.StringUtils;

public class HiArgUtils {
    public static String getStringNotNull(HiATLParam args, String name) throws HiException {
        String value = args.get(name);
        if (StringUtils.isBlank(value)) {
            throw new HiException("argument [" + name + "] is missing");
        }
        return value;
    }
}
