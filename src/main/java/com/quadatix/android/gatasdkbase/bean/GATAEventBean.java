package com.quadatix.android.gatasdkbase.bean;

/**
 * One stored event: its row id, data type, identifier (which kind within the type), the JSON
 * content the reporter recorded and the time it was recorded.
 */
public class GATAEventBean {

	private final long id;
	private final int dataType;
	private final int identifier;
	private final String content;
	private final long time;

	/**
	 * id is the store's row id, which EventStore.delete uses. time is in milliseconds, taken when
	 * EventStore.add stored the row.
	 */
	public GATAEventBean(long id, int dataType, int identifier, String content, long time) {
		this.id = id;
		this.dataType = dataType;
		this.identifier = identifier;
		this.content = content;
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public int getDataType() {
		return dataType;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}
}
