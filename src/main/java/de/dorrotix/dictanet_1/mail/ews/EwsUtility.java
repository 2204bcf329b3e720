/*
 * Sets named string values on EWS email messages as internet headers, and holds two bracketed
 * status-code strings.
 */
package de.dorrotix.dictanet_1.mail.ews;

import microsoft.exchange.webservices.data.core.enumeration.property.DefaultExtendedPropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;

public class EwsUtility {

	public static final String E401 = "(401)";
	public static final String E404 = "(404)";
	
	public static void setHeader(EmailMessage msg, String name, String value) {
	      try {
	        // The property sits in the InternetHeaders set with String type, so name becomes the
	        // header name and value its text.
	        msg.setExtendedProperty(new ExtendedPropertyDefinition(DefaultExtendedPropertySet.InternetHeaders, name,
	                MapiPropertyType.String), value);
	      } catch (Exception e) {
	        // Failures are only printed, so the caller gets no signal.
	        e.printStackTrace();
	      }
	}
}
