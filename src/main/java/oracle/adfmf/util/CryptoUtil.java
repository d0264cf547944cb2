package oracle.adfmf.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import oracle.adfmf.framework.exception.AdfException;

/**
 * Encrypts with AES/CBC/PKCS5Padding under Utility.getSecretKey(). The output is the 16-byte IV
 * followed by the ciphertext, and decryptBytes expects exactly that layout.
 */
public class CryptoUtil
{

  ///////////////////////////////////////////////////////////////
  // Static methods

   public static String encryptStringBase64(String data)
  {
    if (data == null)
    {
      return null;
    }
    // Else convert the data to a byte array
    byte[] dataBytes = Utility.stringToBytes(data);
    // NO_WRAP keeps the Base64 on one line, and decoding with DEFAULT still accepts it. For
    // example, 5 input bytes give 16 IV + 16 ciphertext = 32 bytes, which is 44 Base64 characters.
    return Base64.encodeToString(encryptBytes(dataBytes), Base64.NO_WRAP);
  }

  
  public static byte[] encryptBytes(byte[] data)
  {
    try 
    {
      // Create an initialization vector.
      byte[] iv = new byte[16];
      new SecureRandom().nextBytes(iv);
      // A fresh random IV on every call makes equal plaintexts encrypt to different output.
      IvParameterSpec ivSpec = new IvParameterSpec(iv);
      
      // Encrypt the data
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, Utility.getSecretKey(), ivSpec);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The IV must be written first because decryptBytes reads the first 16 bytes as the IV.
      baos.write(iv);
      baos.write(cipher.doFinal(data));
      
      // Return the init vector followed by the cipherText.
      return baos.toByteArray();
    }
    catch (Exception e)
    {
      // Convert exception into a flavor we can handle (AdfException)
      throw new AdfException(e);
    }
  }
  
  
  public static String decryptStringBase64(String msg64)
  {
    byte[] msg = Base64.decode(msg64, Base64.DEFAULT);
    return Utility.bytesToString(decryptBytes(msg));
  }
  
  
  public static byte[] decryptBytes(byte[] msg)
  {
    // Extract the init-vector from the front of the byte array and the
    // ciphertext from the remainder of the array
    byte[] iv = new byte[16];
    
    try 
    {
      // A message shorter than the 16 IV bytes fails here, as an AdfException like any other.
      byte[] encryptedData = new byte[msg.length - iv.length];
      System.arraycopy(msg, 0, iv, 0, iv.length);
      System.arraycopy(msg, iv.length, encryptedData, 0, encryptedData.length);

      // Load up the init vector
      IvParameterSpec ivSpec = new IvParameterSpec(iv);
      
      // Decrypt
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, Utility.getSecretKey(), ivSpec);
      return cipher.doFinal(encryptedData);
    }
    catch (Exception e)
    {
      // Convert exception into a flavor we can handle (AdfException)
      throw new AdfException(e);
    }    
  }

}
