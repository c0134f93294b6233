/*
 * Base for arithmetic operations; both doOp overloads throw UnsupportedOperationException unless a
 * subclass overrides them.
 */
package com.aldetec.xbotts.Mapping.macro;

import java.math.BigDecimal;

public class Operation {
   public Operation() {
   }

   public BigDecimal doOp(BigDecimal x,BigDecimal y) {
      throw new UnsupportedOperationException();
   }

   public  BigDecimal doOp(BigDecimal x) {
     throw new UnsupportedOperationException();
   }
}
