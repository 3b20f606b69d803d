package com.mireto.teacher.util;

import java.math.BigDecimal;

public class AmountUtil {

    /** Fen to yuan with two decimals: 1 gives "0.01", 12345 gives "123.45". */
    public static String changeF2Y(Long fen) throws Exception {
        return BigDecimal.valueOf(fen).divide(BigDecimal.valueOf(100)).setScale(2).toPlainString();
    }
}
