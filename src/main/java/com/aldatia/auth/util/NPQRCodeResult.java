package com.aldatia.auth.util;

/** What a QR-code scan returned (the scanner's SCAN_RESULT* extras); all null when nothing was scanned. */
public class NPQRCodeResult {

	private final String contents;
	private final String formatName;
	private final byte[] rawBytes;
	private final Integer orientation;
	private final String errorCorrectionLevel;
	private final String barcodeImagePath;

	public NPQRCodeResult() {
		this(null, null, null, null, null, null);
	}

	public NPQRCodeResult(String contents, String formatName, byte[] rawBytes, Integer orientation,
			String errorCorrectionLevel, String barcodeImagePath) {
		this.contents = contents;
		this.formatName = formatName;
		this.rawBytes = rawBytes;
		this.orientation = orientation;
		this.errorCorrectionLevel = errorCorrectionLevel;
		this.barcodeImagePath = barcodeImagePath;
	}

	/** What the code says; null when the scan was cancelled. */
	public String getContents() {
		return contents;
	}
}
