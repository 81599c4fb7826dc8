/*
 * Dashboard statistics decoded from JSON in three groups: data found online, data broken down by
 * kind, and tracker totals. Each group is a nested class that only holds counts.
 */
package gardenor.api.model.dashboard;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class Dashboard {
	
	/**
	 * Total count of data items, plus counts keyed by month as the server writes the keys.
	 */
	public final class DataLeft {
		@SerializedName("totalCount")
		public int totalCount;
		
		@SerializedName("countByMonth")
		public Map<String, Integer> monthly;
	}
	
	/**
	 * Counts by kind of data; "cc" is the key for cards.
	 */
	public final class DataDistribution {
		@SerializedName("totalCount")
		public int totalCount;
		
		@SerializedName("email")
		public int email;
		
		@SerializedName("phone")
		public int phone;
		
		@SerializedName("cc")
		public int cards;
		
		@SerializedName("password")
		public int password;
	}
	
	public final class Trackers {
		@SerializedName("totalCount")
		public int totalCount;
	}
	
	/**
	 * Stays null when the JSON has no "dataLeftOnInternet" object.
	 */
	@SerializedName("dataLeftOnInternet")
	@Nullable public DataLeft dataLeft;
	
	/**
	 * Stays null when the JSON has no "dataDistribution" object.
	 */
	@SerializedName("dataDistribution")
	@Nullable public DataDistribution dataDistribution;
	
	@SerializedName("trackersStats")
	public Trackers trackers;
}
