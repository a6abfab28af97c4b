/*
 * One page of content items read from JSON: the items come from the data key and the paging
 * details from page.
 */
package com.obteria.kplus.model.vod;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelGroupContents {
	@Expose
	@SerializedName("data")
	private List<ModelContent> movieList;

	@Expose
	private VODPage page;

	public List<ModelContent> getMovieList() {
		return movieList;
	}

	public VODPage getPage() {
		return page;
	}

	/**
	 * Paging details as sent: page size, total record count, current, next and last page numbers,
	 * and whether a next page exists.
	 */
	public class VODPage {
		int size;
		int totalRecords;
		int current;
		boolean nextAvailable;
		int last;
		int next;

		public int getSize() {
			return size;
		}

		public int getTotalRecords() {
			return totalRecords;
		}

		public int getCurrent() {
			return current;
		}

		public boolean isNextAvailable() {
			return nextAvailable;
		}

		public int getLast() {
			return last;
		}

		public int getNext() {
			return next;
		}
	}

}
