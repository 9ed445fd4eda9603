/*
 * Response for the user's pendant decorations. PersonalData holds the owned, locked and merge
 * pendant lists, a debris count, the pendant in use and the paging start id. Pendant describes one
 * item, with a selection flag kept on the object for UI state.
 */
package com.l99.api.nyx.data;

import java.util.List;

public class PersonalDressResponse extends BaseResponse
{
	/**
	 * Static, so it needs no enclosing response.
	 */
	public static class Pendant
	{
		public int pendant_category;
		private int id;
		private String name;
		private String descr;
		private String photoPath;
		private String limitPhoto;
		private float price;
		private int priceType;
		private int lockType;
		private String lockDesc;
		/**
		 * One of the few Pendant fields with a setter; most are read-only after loading.
		 */
		private int use;
		private int limitFlag;// 限定标志：1：限定，0非限定
		/**
		 * Set through setSelected; it marks the selection made on this object.
		 */
		private boolean isSelected;
		private int labelFlag;
		public String pendant_gif_path;

		public int getLabelFlag()
		{
			return labelFlag;
		}

		public void setLabelFlag(int labelFlag)
		{
			this.labelFlag = labelFlag;
		}

		public void setSelected(boolean isSelec)
		{
			this.isSelected = isSelec;
		}

		public boolean isSelected()
		{
			return isSelected;
		}

		public void setUse(int use)
		{
			this.use = use;
		}

		public String getLimitPhoto()
		{
			return limitPhoto;
		}

		public int getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		public String getPhotoPath()
		{
			return photoPath;
		}

		public String getDescr()
		{
			return descr;
		}

		public float getPrice()
		{
			return price;
		}

		public int getPriceType()
		{
			return priceType;
		}

		public int getLockType()
		{
			return lockType;
		}

		public String getLockDesc()
		{
			return lockDesc;
		}

		public int getLimitFlag()
		{
			return limitFlag;
		}

		public int getUse()
		{
			return use;
		}
	}

	/**
	 * Static nested holder; only usePendant can be changed after loading.
	 */
	public static class PersonalData
	{
		private int startId;
		private List<Pendant> pendants;
		private List<Pendant> lockPendant;
		private List<Pendant> mergePedant;
		private int debris;
		/**
		 * Replaceable through setUsePendant, while the lists and counts have getters only.
		 */
		private Pendant usePendant;

		public Pendant getUsePendant()
		{
			return usePendant;
		}

		public void setUsePendant(Pendant usePendant)
		{
			this.usePendant = usePendant;
		}

		public List<Pendant> getPendants()
		{
			return pendants;
		}

		public int getStartId()
		{
			return startId;
		}

		public List<Pendant> getLockPendant()
		{
			return lockPendant;
		}

		public List<Pendant> getMergePedant()
		{
			return mergePedant;
		}

		public int getDebris()
		{
			return debris;
		}
	}

	/**
	 * Private with a getter only, so nothing here can replace it once the response is built.
	 */
	private PersonalData data;

	public PersonalData getData()
	{
		return data;
	}

}
