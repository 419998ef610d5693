/*
 * Copies the securitySubMenu.activeControl request parameter into the SecuritySubMenu bean and
 * saves its state, then lets the default parser handle the rest.
 */
package com.ixretia.wasp.management.console.web.parser;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.webbean.SecuritySubMenu;
import com.ixretia.web.Context;
import com.ixretia.web.parser.DefaultParser;
import com.ixretia.web.parser.ParseException;
import com.ixretia.web.parser.Parser;
import com.ixretia.web.webbean.WebBean;

public class SecuritySubMenuParser extends DefaultParser implements Parser {

	protected static Category cat = Category.getCategory(SecuritySubMenuParser.class.getName());

	public void parse( WebBean webbean, Context c) throws ParseException {
		SecuritySubMenu bean = (SecuritySubMenu)webbean;
		Context.Params p = c.getParams();
		String activeControl = p.getParameter("securitySubMenu.activeControl");
		// When the parameter is missing, the bean's active control and saved state stay untouched.
		if( activeControl != null )
		{
			bean.setActiveControl( activeControl);
			bean.saveState();
		}
		// Default parsing runs in both cases, after the active control is stored.
		super.parse( webbean, c);
	}

}
