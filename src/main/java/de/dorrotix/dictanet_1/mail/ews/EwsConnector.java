package de.dorrotix.dictanet_1.mail.ews;

import de.dorrotix.dictanet_1.mail.k9.BaseAccount;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.mail.Account;

import java.net.URI;

import microsoft.exchange.webservices.data.autodiscover.IAutodiscoverRedirectionUrl;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.credential.WebCredentials;

public class EwsConnector {

	public static final String DISCOVER_URL = EwsConnector.class.getName() + ".DISCOVER_URL";

	private static final String DISCOVER_EMAIL = EwsConnector.class.getName() + ".DISCOVER_EMAIL";

	public static ExchangeService connect(Account acc) throws Exception {
		return connect(acc.getOutgoingUser(), acc.getPassword(), acc.getEmail());
	}

	// the older (K-9) account
	public static ExchangeService connect(BaseAccount acc) throws Exception {
		return connect(acc.getOutgoingUser(), acc.getPassword(), acc.getEmail());
	}

	/**
	 * As Account.isEWS: only the transport URI's scheme prefix decides; a null URI counts as not
	 * EWS.
	 */
	public static boolean isEWS(BaseAccount acc) {
		return acc.getTransportUri() != null && acc.getTransportUri().startsWith("ews");
	}

	private static ExchangeService connect(String user, String password, String email) throws Exception {
		ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2007_SP1);
		service.setCredentials(new WebCredentials(user, password));
		
		// The endpoint found by autodiscover is cached as a temp pref together with the email it
		// belongs to; later connects for the same email reuse the stored URL.
		String owner = Settings_Manager.getInstance().getTempPref(DISCOVER_EMAIL);
		if (Settings_Manager.getInstance().getTempPref(DISCOVER_URL) == null
				|| (owner != null && !owner.equals(String.valueOf(email)))) {
			service.autodiscoverUrl(email, new RedirectionUrlCallback());
			Settings_Manager.getInstance().setTempPref(DISCOVER_URL, service.getUrl().toString());
		} else {
			service.setUrl(URI.create(Settings_Manager.getInstance().getTempPref(DISCOVER_URL)));
		}
		Settings_Manager.getInstance().setTempPref(DISCOVER_EMAIL, String.valueOf(email));
		return service;
	}
	
	/**
	 * A null URI drops the cached endpoint, so the next connect runs autodiscover again.
	 */
	public static void setAutoDiscoverURL (URI uri) {
		Settings_Manager.getInstance().removeTempPref(DISCOVER_EMAIL);
		if (uri != null) {
			Settings_Manager.getInstance().setTempPref (DISCOVER_URL, uri.toString ());
		} else {
			Settings_Manager.getInstance().removeTempPref(DISCOVER_URL);
		}
	}

	static class RedirectionUrlCallback implements IAutodiscoverRedirectionUrl {
		@Override
		public boolean autodiscoverRedirectionUrlValidationCallback(String redirectionUrl) {
			return redirectionUrl.toLowerCase().startsWith("https://");
		}
	}
}
