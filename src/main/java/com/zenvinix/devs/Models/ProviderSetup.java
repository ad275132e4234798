package com.zenvinix.devs.Models;

/**
 * One provider of the setup list (a portals element): its PIN id, portal url and loader, contact,
 * art and logo domains, and the url of its home-screen info.
 */
public class ProviderSetup {

	/**
	 * Every field starts empty, so a getter never returns null unless a setter was given null.
	 */
	private String id = "", region = "", url = "", contact = "", speedTest = "", liveImage = "", appImage = "";
	private String appLogo = "", logoDomain = "", loader = "", client = "", vodLogoDomain = "", infoUrl = "";

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public void setRegion(String region) { this.region = region; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getContact() { return contact; }
	public void setContact(String contact) { this.contact = contact; }
	public void setSpeedTest(String speedTest) { this.speedTest = speedTest; }
	public String getLiveImage() { return liveImage; }
	public void setLiveImage(String liveImage) { this.liveImage = liveImage; }
	public String getAppImage() { return appImage; }
	public void setAppImage(String appImage) { this.appImage = appImage; }
	public String getAppLogo() { return appLogo; }
	public void setAppLogo(String appLogo) { this.appLogo = appLogo; }
	public String getLogoDomain() { return logoDomain; }
	public void setLogoDomain(String logoDomain) { this.logoDomain = logoDomain; }
	public String getLoader() { return loader; }
	public void setLoader(String loader) { this.loader = loader; }
	public String getClient() { return client; }
	public void setClient(String client) { this.client = client; }
	public String getVodLogoDomain() { return vodLogoDomain; }
	public void setVodLogoDomain(String vodLogoDomain) { this.vodLogoDomain = vodLogoDomain; }
	public String getInfoUrl() { return infoUrl; }
	public void setInfoUrl(String infoUrl) { this.infoUrl = infoUrl; }
}
