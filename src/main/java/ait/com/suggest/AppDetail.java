/*
 * Holds one suggested app's record: two icons, a name, a link for each store, an id and a package
 * name. Each is a plain String set and read through accessors, with no checks or defaults, so an
 * unset field reads as null.
 */
package ait.com.suggest;

public class AppDetail {
	private String icon_small;
	private String icon_medium;
	private String name;
	/**
	 * iTunes and Google Play links are kept apart, so one record can carry both.
	 */
	private String link_itunes;
	private String link_google_play;
	private String app_id;
	private String package_name;

	public void setIcon_small(String icon_small) {
		this.icon_small = icon_small;
	}

	public String getIcon_medium() {
		return icon_medium;
	}

	public void setIcon_medium(String icon_medium) {
		this.icon_medium = icon_medium;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink_itunes() {
		return link_itunes;
	}

	public void setLink_itunes(String link_itunes) {
		this.link_itunes = link_itunes;
	}

	public String getLink_google_play() {
		return link_google_play;
	}

	public void setLink_google_play(String link_google_play) {
		this.link_google_play = link_google_play;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
}
