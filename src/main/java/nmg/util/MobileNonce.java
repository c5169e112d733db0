/*
 * Derives a ten-character nonce from a token, a positive user id when present, and a twelve-hour
 * time tick, hashed through MD5.toMD5 with a salt.
 */
package nmg.util;

public class MobileNonce {

	public static String createWithMid(String token, int userId) {
		String nonce;
		// Zero or negative ids fall back to the token alone; token abc with id 42 hashes abc42.
		if (0 < userId) {
            String s = String.format("%s%d", token, userId);
            nonce = MobileNonce.createWith(s);
        }
        else {
            nonce = MobileNonce.createWith(token);
        }
        return nonce;
	}
	
	private static String hashWithSalt(String msg, String salt){
        String hashNonce = String.format("%s%s", msg, salt);
        hashNonce = MD5.toMD5(hashNonce);
        return hashNonce;
    }

    private static String createWith(String token){
        String t = MobileNonce.tick();
        String nonce = String.format("%s%s",t ,token);
        nonce = MobileNonce.hashWithSalt(nonce, MobileNonce.salt());
        int len = nonce.length();
        String res = nonce.substring(len-12,len-2);
        return res;
    }

    private static double unixTimeStampNow() {
        return System.currentTimeMillis()/1000;
    }

    private static String tick(){
        final double nonce_life = 12 * 60 * 60;
        // Seconds are whole, so the tick changes every 43200 seconds: 86401 gives ceil(2.00002) =
        // 3, and the nonce stays fixed within that window.
        double t = MobileNonce.unixTimeStampNow() / nonce_life;
        int tickNumber = (int) Math.ceil(t);
        String tickStr = String.format("%d", tickNumber);
        return tickStr;
    }

    private static String salt() {
        return "YOUR_NONCE_SALT";
    }
}
