/*
 * Dispatches one path token. It tries each registered expression's regex against the whole token,
 * in list order, and lets the first one that fits interpret it; when none fits, it falls back to
 * name lookup. Only the wildcard is registered, so "*" selects all children and every other token
 * is treated as a child name.
 */
package com.aldetec.bie.bpm.bpml.pathing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CompositeExpression extends Expression  {

    /**
     * Returns null, so compilePattern must not be called on this class: Pattern.compile throws
     * NullPointerException for null.
     */
    public String getPattern() {
        return null;
    }

    /**
     * Runs once per token. Path reuses one instance for a whole walk.
     */
    public void interpret( ExpressionContext context) throws PathException {
        for(Iterator iter=expr.iterator();iter.hasNext();){
            Expression e = (Expression)iter.next();
            Pattern p = e.compilePattern();
            Matcher m = p.matcher(context.currentToken());
            if( m.matches() ) {
                e.interpret( context);
                return;
            }
        }

        // All else failed. Do default.
        defaultExpression.interpret( context);
    }

    Expression defaultExpression = new NameExpression();

    List expr = new ArrayList();
    { expr.add( new AllExpression());}

}
