package norbelio.fip;

/**
 * The states a received transaction can be in at a destination. The
 * transaction's directory is named with the state's prefix then its id.
 */
public enum TransactionStatus {
	/**
	 * The prefix includes the hyphen, so directory "complete-100" has id "100".
	 */
	RECEIVING("receiving-", "Being received"),
	COMPLETE("complete-", "Complete"),
	FAILED("failed-", "Failed");

	private String prefix;
	private String description;

	TransactionStatus(String prefix, String description) {
		this.prefix = prefix;
		this.description = description;
	}
	public String getPrefix() {
		return prefix;
	}
	public String getDescription() {
		return description;
	}
}
