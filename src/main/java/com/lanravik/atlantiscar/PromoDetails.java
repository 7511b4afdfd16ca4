/*
 * Bundles the descriptive data of one promotion: a name, an info text, blog, image, video and icon
 * URLs, and two integer codes for the item's icon and type. The values are stored as given and
 * exposed through plain getters and setters.
 */
package com.lanravik.atlantiscar;

public class PromoDetails {

	String BlogURL;
	String ImageURL;
	String InfoTxt;
	String Name;
	String VideoURL;
	int ItemIcon;
	int ItemType;
	String IconURL;

	/**
	 * Arguments are positional: five strings (blog, image, info, name, video), then the two ints,
	 * then IconURL last. A call that swaps two string arguments still compiles but fills the wrong
	 * fields.
	 */
	public PromoDetails(String BlogURL, String ImageURL, String InfoTxt,
			String Name, String VideoURL, int ItemIcon, int ItemType,
			String IconURL) {
		this.BlogURL = BlogURL;
		this.ImageURL = ImageURL;
		this.InfoTxt = InfoTxt;
		this.Name = Name;
		this.VideoURL = VideoURL;
		this.ItemIcon = ItemIcon;
		this.ItemType = ItemType;
		this.IconURL = IconURL;
	}

	public String getIconURL() {
		return this.IconURL;
	}

	public void setIconURL(String IconURL) {
		this.IconURL = IconURL;
	}

	public String getBlogURL() {
		return this.BlogURL;
	}

	public void setBlogURL(String BlogURL) {
		this.BlogURL = BlogURL;
	}

	public String getImageURL() {
		return this.ImageURL;
	}

	public void setImageURL(String ImageURL) {
		this.ImageURL = ImageURL;
	}

	public String getInfoTxt() {
		return this.InfoTxt;
	}

	public void setInfoTxt(String InfoTxt) {
		this.InfoTxt = InfoTxt;
	}

	public String getName() {
		return this.Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getVideoURL() {
		return this.VideoURL;
	}

	public void setVideoURL(String VideoURL) {
		this.VideoURL = VideoURL;
	}

	public int getItemIcon() {
		return this.ItemIcon;
	}

	public void setItemIcon(int ItemIcon) {
		this.ItemIcon = ItemIcon;
	}

	public int getItemType() {
		return this.ItemType;
	}

	public void setItemType(int ItemType) {
		this.ItemType = ItemType;
	}
}
