/*
 * XORs each byte of the array in place with the key, cycling through the key. Applying it twice
 * restores the input, and null comes back as null.
 */
package nmg.util;

/**
 * XORs the data in place with a repeating key.
 */
public class XOR
{
	public static final int[] xor_key={0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
	public static byte[] encrypt(byte[] plaintext){

        if (plaintext == null){
            plaintext = null;
        }else{

            int keyLength = xor_key.length;

            int dataLength = plaintext.length;

            for (int x = 0; x < dataLength; x++){
                // Index 9 uses xor_key[1], since 9 % 8 = 1.
                plaintext[x] ^= xor_key[x % keyLength];
            }
        }

        return plaintext;
    }
}
