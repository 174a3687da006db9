/*
 * Reassembles NMEA text from a GPS byte stream and turns its newest sentences into a position
 * record. feed appends bytes to a 2048-byte buffer and runs parseBuffer, which scans backwards for
 * complete '$'-to-newline lines and passes the newest RMC, GGA and GSA line each to parseSentence.
 * Accepted fields are copied into the working record, which is then published through the
 * synchronized getLastFix.
 */
package unnamed;

final class NmeaParser {
	private UnitRecord fix = null;
	private UnitRecord lastFix = null;
	private byte []buffer = new byte[2048];
	private int bufferLength = 0;

	public NmeaParser() {

		this.fix = new UnitRecord();
	}

	public final void reset() {
		bufferLength = 0;
	}

	public final int feed(byte[] data, int length) {

		// New bytes that would not fit behind the buffered ones cause the buffered bytes to be
		// dropped: 2000 buffered plus 100 arriving gives 2100 >= 2048, so the 100 bytes land at
		// offset 0. A chunk longer than the buffer keeps only its last 2048 bytes.
		if (bufferLength + length >= buffer.length)
			bufferLength = 0;

		int start = 0;
		if (length > buffer.length)
			start = length - buffer.length;

		length -= start;

		System.arraycopy(data, start, buffer, bufferLength, length);

		bufferLength += length;

		return parseBuffer();
	}


	private int parseBuffer() {

		// not enough data for a complete sentence yet
		if(bufferLength < 40) return 0;

		boolean nonParsed = true;
		int     nonParsedIndex = -1;
		int 	sentenceMask = 0;
		int     entryStart = -1;
		int 	entryEnd = -1;

		// Walking from the end means the first line of each type found is the newest, and its mask
		// bit stops older lines of that type from being parsed. All three bits set (7) ends the
		// scan.
		for(int i = bufferLength-1; i > 0; /* none */) {
			// scan backwards for the start of a sentence
			if((entryStart = lastIndexOf(buffer, (byte)'$', i)) == -1)
				break;

			if((entryEnd = indexOf(buffer, (byte)'\n', entryStart, bufferLength)) != -1) {

				// A line is skipped if it has no comma, or if its newline lies past the scan
				// position, as happens when another '$' comes before that newline.
				if(indexOf(buffer, (byte)',', entryStart, entryEnd) != -1 && entryEnd <= i) {
					try {
						String sPacketType = new String(buffer, entryStart, indexOf(buffer, (byte)',', entryStart, entryEnd) - entryStart);
						if(sPacketType.equals("$GPRMC") && (sentenceMask & 0x0001) == 0) {
							sentenceMask |= parseSentence(buffer, entryStart, entryEnd, (short)1);
						}
						else if (sPacketType.equals("$GPGGA") && (sentenceMask & 0x0002) == 0) {
							sentenceMask |= parseSentence(buffer, entryStart, entryEnd, (short)2);
						}
						else if(sPacketType.equals("$GPGSA") && (sentenceMask & 0x0004) == 0) {
							sentenceMask |= parseSentence(buffer, entryStart, entryEnd, (short)4);
						}

					} catch (Throwable e)  {
						Log.warn("processSentence: dataLength=" +
								 bufferLength +
								 ", Start=" +
								 entryStart +
								 ", End=" +
								 entryEnd, e);
						// Any parse failure discards the whole buffer and returns the bits found
						// so far without publishing the record.
						bufferLength = 0;
						return sentenceMask;
					}
					i = entryStart - 1;

					if(sentenceMask == (0x0001 | 0x0002 | 0x0004))
						break;

				} else i = entryStart - 1;
			} else {
				// incomplete last sentence is kept for the next call
				if(nonParsed == true) nonParsedIndex = entryStart;
				i = entryStart - 1;
			}
			// Only the newest '$' can become the kept tail; an unterminated line found later in
			// the scan is older and is dropped.
			nonParsed = false;
		}

		// With 100 bytes buffered and a tail at 80, the 20 tail bytes move to offset 0.
		if(nonParsedIndex < 0) {
			bufferLength = 0;
		}
		else {
			bufferLength -= nonParsedIndex;

			System.arraycopy(buffer, nonParsedIndex, buffer, 0, bufferLength);
		}

		if(sentenceMask != 0)  {

			// The published record is not written again by this parser; later sentences go into a
			// new record built from it.
			setLastFix(fix);
			fix = new UnitRecord(fix);
		}

		return sentenceMask;

	}

	private static int lastIndexOf(byte[] edata, byte match, int istart)
	{
		for (int i=istart; i >= 0 ; i--)
			if(match == edata[i]) return i;

		return -1;
	}

	private static int indexOf(byte[] edata, byte match, int istart, int stopBefore)
	{
		for (int i=istart; i < stopBefore ; i++)
			if(match == edata[i]) return i;

		return -1;
	}

	public final synchronized UnitRecord getLastFix() {
		return lastFix;
	}

	private synchronized void setLastFix(UnitRecord newFix) {
		lastFix = newFix;
	}

	/**
	 * Returns packetType, which is also its mask bit, when the checksum matches, else 0. Field 0
	 * is the tag including its '$'.
	 */
	private short parseSentence(byte[] edata,int istart,int stopBefore, short packetType) {

		int checksum = 0;
		int entryChecksum = 0;
		short currentFieldIndex = 0;
		int fieldStart = istart;

		if((stopBefore - istart) > 128) return 0 ;

		RecordSink recordProcessor = null;
		switch(packetType)  {
			case 1:
				recordProcessor = new RecordReader();
				break;
			case 2:
				recordProcessor = new AttributeReader();
				break;
			case 4:
				recordProcessor = new GsaRecord();
				break;
		}

		// The checksum is the XOR of every byte between '$' and '*', commas included: for
		// "$A,B*2F", 0x41 ^ 0x2C ^ 0x42 = 0x2F, so that line is accepted.
		for(int i=istart;i < stopBefore;i++) {
			switch (edata[i]) {
			  case '$':
				  break;
			  case ',':
				  checksum ^= edata[i];
				  recordProcessor.setField(currentFieldIndex, edata, fieldStart,  i-fieldStart );
				  fieldStart = i + 1;
				  currentFieldIndex++;
				  break;
			  case '*':
				 recordProcessor.setField(currentFieldIndex, edata, fieldStart,  i-fieldStart);
				  try {
					  // The two characters after '*' are read as hex, and setting i to stopBefore
					  // ends the loop.
					  entryChecksum  = Integer.valueOf(new String(edata,i+1,2),16).intValue();
				  } catch (NumberFormatException e) {
					  return 0;
				  }
				  i = stopBefore;
				  break;
			  default:
				  checksum ^= edata[i];
				  break;
			}
		}

		if (checksum == entryChecksum) {
			recordProcessor.copyTo(fix);

		  return packetType;
		}
		else {
		  return 0;
		}
	}

}
