/*
 * Encrypts and decrypts strings with DES or triple-DES (DESede) through the JCA, and carries the
 * ciphertext as MIME Base64 text. The constructor checks the key string, builds a key spec from
 * its UTF-8 bytes, and gets a key factory and a cipher for the chosen scheme. encrypt and decrypt
 * then rebuild the secret key from that spec and re-initialise the one shared cipher on every
 * call. Because the Cipher is shared instance state, one instance should not be used by several
 * threads at the same time. main is a command-line entry point that uses DES with the default key.
 */
package com.pelnelor.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import java.util.Base64;

	/**
	 * Utility class for encrypting and decrypting of strings
	 */
	public class StringEncrypter
	{
	    // element variables
	    private KeySpec keySpec;
	    /**
	     * Both objects are created once in the constructor and reused by every encrypt and decrypt
	     * call.
	     */
	    private SecretKeyFactory keyFactory;
	    private Cipher cipher;

	    /**
	     * "UTF8" is a charset name that Java accepts for UTF-8.
	     */
	    private static final String UNICODE_FORMAT = "UTF8";
	    public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
	    public static final String DES_ENCRYPTION_SCHEME = "DES";
	    /**
	     * Used by the one-argument constructor and therefore by main.
	     */
	    public static final String DEFAULT_ENCRYPTION_KEY = "DEFAULT_ENCRYPTION_KEY_PLACEHOLDER_CHANGE_ME";
	    
	    /**
	     * Constructor for StringEncrypter
	     * 
	     * @param scheme the encryption scheme, DES or DESede
	     * @throws EncryptionException
	     */
	    public StringEncrypter( String scheme )
	        throws EncryptionException
	    {
	        // Delegates to the two-argument constructor, so the same key checks apply.
	        this( scheme, DEFAULT_ENCRYPTION_KEY );
	    }
	    
	    /**
	     * Constructor for StringEncrypter
	     * 
	     * @param scheme the encryption scheme, DES or DESede
	     * @param encryptionKey the key, at least 24 characters long
	     * @throws EncryptionException
	     */
	    public StringEncrypter( String scheme, String encryptionKey )
	        throws EncryptionException
	    {
	        if ( encryptionKey == null )
	            throw new IllegalArgumentException( "encryption key was null" );
	        // The length is checked after trimming, so surrounding spaces don't count toward 24,
	        // but the untrimmed string's bytes become the key.
	        if ( encryptionKey.trim().length() < 24 )
	            throw new IllegalArgumentException(
	                "encryption key was less than 24 characters" );
	        
	        try
	        {
	            // At least 24 characters give at least 24 UTF-8 bytes; DESedeKeySpec uses the
	            // first 24 bytes and DESKeySpec the first 8, and any extra bytes are ignored.
	            byte[ ] keyAsBytes = encryptionKey.getBytes( UNICODE_FORMAT );
	            
	            // The comparison is exact and case-sensitive, so "desede" falls through to the
	            // IllegalArgumentException, which is thrown unwrapped.
	            if ( scheme.equals( DESEDE_ENCRYPTION_SCHEME ) )
	            {
	                keySpec = new DESedeKeySpec( keyAsBytes );
	            }
	            else if ( scheme.equals( DES_ENCRYPTION_SCHEME ) )
	            {
	                keySpec = new DESKeySpec( keyAsBytes );
	            }
	            else
	            {
	                throw new IllegalArgumentException(
	                        "Encryption scheme not supported: "
	                                + scheme );
	            }
	            
	            keyFactory = SecretKeyFactory.getInstance( scheme );
	            // Only the algorithm name is given, so the provider's default mode and padding are
	            // used.
	            cipher = Cipher.getInstance( scheme );
	        }
	        
	        catch ( InvalidKeyException e )
	        {
	            // Each checked exception from setup is wrapped in EncryptionException.
	            throw new EncryptionException( e );
	        }
	        catch ( UnsupportedEncodingException e )
	        {
	            throw new EncryptionException( e );
	        }
	        catch ( NoSuchAlgorithmException e )
	        {
	            throw new EncryptionException( e );
	        }
	        catch ( NoSuchPaddingException e )
	        {
	            throw new EncryptionException( e );
	        }
	    }

	    /**
	     * Encrypts the string using the locally stored secret key
	     * 
	     * @param unencryptedString the string to encrypt
	     * @return the encrypted string
	     * @throws EncryptionException
	     */
	    public String encrypt( String unencryptedString )
	            throws EncryptionException
	    {
	        // Whitespace-only input such as "   " is rejected as well as null and empty input.
	        if ( unencryptedString == null || unencryptedString.trim().length() == 0 )
	            throw new IllegalArgumentException(
	                    "unencrypted string was null or empty" );
	        
	        try
	        {
	            // The key is rebuilt from keySpec and the cipher re-initialised on each call, so
	            // every call starts from a fresh cipher state.
	            SecretKey key = keyFactory.generateSecret( keySpec );
	            cipher.init( Cipher.ENCRYPT_MODE, key );
	            byte[ ] cleartext = unencryptedString
	                    .getBytes( UNICODE_FORMAT );
	            byte[ ] ciphertext = cipher.doFinal( cleartext );
	            
	            // The MIME encoder breaks its output into 76-character lines; decrypt uses the
	            // MIME decoder, which ignores those line breaks.
	            return Base64.getMimeEncoder().encodeToString( ciphertext );
	        }
	        catch ( Exception e )
	        {
	            // Any failure, checked or unchecked, is rethrown as EncryptionException.
	            throw new EncryptionException( e );
	        }
	    }

	    /**
	     * Decrypts the passed string using the locally stored secret key.
	     * 
	     * @param encryptedString the Base64 encoded encrypted string
	     * @return the decrypted string
	     * @throws EncryptionException
	     */
	    public String decrypt( String encryptedString )
	            throws EncryptionException
	    {
	        if ( encryptedString == null || encryptedString.trim().length() <= 0 )
	            throw new IllegalArgumentException( "encrypted string was null or empty" );
	        
	        try
	        {
	            SecretKey key = keyFactory.generateSecret( keySpec );
	            cipher.init( Cipher.DECRYPT_MODE, key );
	            // Despite the names, the decoded bytes held in cleartext are the ciphertext, and
	            // doFinal's output held in ciphertext is the recovered UTF-8 plaintext.
	            byte[ ] cleartext = Base64.getMimeDecoder().decode( encryptedString );
	            byte[ ] ciphertext = cipher.doFinal( cleartext );

	            return bytes2String( ciphertext );
	        }
	        catch ( Exception e )
	        {
	            throw new EncryptionException( e );
	        }
	    }
	    
	    /**
	     * Method to convert bytes to string
	     * 
	     * @param bytes the UTF-8 encoded bytes
	     * @return the decoded string
	     * @throws UnsupportedEncodingException
	     */
	    private static String bytes2String( byte[ ] bytes )
	            throws UnsupportedEncodingException
	    {
	        // Decodes with the same charset that encrypt used.
	        return new String( bytes, UNICODE_FORMAT );
	    }
	    
	    public static void main( String args[ ] )
	    {
	        String usage = "Usage: java StringEncrypter encrypt|decrypt StringToEncryptDecrypt";
	        
	        // Any argument count other than two prints the usage and exits with status 0.
	        if ( args.length != 2 )
	        {
	            System.out.println( usage );
	            System.exit( 0 );
	        }
	        
	        // The verb is matched case-insensitively, so "ENCRYPT" also works.
	        if ( args[ 0 ].equalsIgnoreCase( "encrypt" ) )
	        {
	            try
	            {
	                // Encrypt and decrypt both use DES with the default key, so text produced by
	                // encrypt here can be passed back to decrypt.
	                String encryptedString = new StringEncrypter( StringEncrypter.DES_ENCRYPTION_SCHEME ).encrypt( args[ 1 ] );
	                
	                System.out.println( args[ 1 ] + " encrypted is: " );
	                System.out.println( encryptedString );
	            }
	            catch ( Exception e )
	            {
	                e.printStackTrace();
	            }
	            
	        }
	        else if ( args[ 0 ].equalsIgnoreCase( "decrypt" ) )
	        {
	            try
	            {
	                String decryptedString = new StringEncrypter( StringEncrypter.DES_ENCRYPTION_SCHEME ).decrypt( args[ 1 ] );
	                
	                System.out.println( args[ 1 ] + " decrypted is: " );
	                System.out.println( decryptedString );
	            }
	            catch ( Exception e )
	            {
	                e.printStackTrace();
	            }
	        }
	        else
	        {
	            System.out.println( usage );
	        }
	    }
	}
