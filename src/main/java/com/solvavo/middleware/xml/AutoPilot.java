package com.solvavo.middleware.xml;

import com.ximpleware.Expr;
import com.ximpleware.UnionExpr;

/**
 * VTD-XML's AutoPilot with its compiled XPath expression readable: a bare function call, which
 * the library compiles to the function itself, comes wrapped in a UnionExpr like every other
 * expression.
 */
public class AutoPilot extends com.ximpleware.AutoPilot {

	public Expr getExpr() {
		return xpe instanceof UnionExpr ? xpe : new UnionExpr(xpe);
	}
}
