/*
 * Computes a CRC-16 least significant bit first with the reflected polynomial 0xA001, starting
 * from the crc given, so calls can be chained across buffers.
 */
package unnamed;

public final class Crc16
{
	private int crc;

	public final int computeCrc(byte[] data, int length, int crc)
	{
		this.crc = crc;

		for (int i = 0; i < length; ++i)
		{
			byte ch = data[i];

			for (int k = 0; k < 8; ++k)
			{
				if (((this.crc^ch) & 0x0001) > 0)
				{
					this.crc = (this.crc >> 1) ^ 0xA001;
				}
				else
				{
					this.crc >>= 1;
				}
				ch >>= 1;
			}
		}

		return this.crc;
	}
}
