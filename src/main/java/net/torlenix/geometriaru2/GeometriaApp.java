/*
 * Application object that builds the shared Spring Social plumbing once per process: a registry
 * holding one Geometria connection factory made from the client id and secret resources, and an
 * SQLite connection repository whose stored connections pass through a text encryptor. The login
 * screen and the background service fetch the repository and factory from here, and both record
 * the connection they last validated with setLastConnection.
 */
package net.torlenix.geometriaru2;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;

import com.github.ignition.core.widgets.RemoteImageView;
import com.github.ignition.support.images.remote.RemoteImageLoader;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.connect.GeometriaConnectionFactory;

import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.sqlite.SQLiteConnectionRepository;
import org.springframework.social.connect.sqlite.support.SQLiteConnectionRepositoryHelper;
import org.springframework.social.connect.support.ConnectionFactoryRegistry;

public class GeometriaApp extends Application 
{
	private ConnectionFactoryRegistry connectionFactoryRegistry;
	private ConnectionRepository connectionRepository;
	private SQLiteOpenHelper repositoryHelper;
	private Connection<Geometria> lastConnection;


	@Override
	public void onCreate() 
	{
		connectionFactoryRegistry = new ConnectionFactoryRegistry();		
		connectionFactoryRegistry.addConnectionFactory(
				new GeometriaConnectionFactory(getGeometriaId(), getGeometriaSecret()));
		repositoryHelper = new SQLiteConnectionRepositoryHelper(this);
		// Stored connection data is encrypted with this password and salt, so connections saved
		// earlier stay readable only while both stay the same.
		connectionRepository = new SQLiteConnectionRepository(repositoryHelper, 
				connectionFactoryRegistry, Encryptors.text("ENCRYPTION_PASSWORD", "5c0448e345afacd6"));
		
		// Installs one process-wide image loader that every remote image view shares.
		RemoteImageView.setSharedImageLoader(new RemoteImageLoader(this.getApplicationContext()));
	}

	public String getGeometriaId()
	{
		return getString(R.string.geometria_id);
	}

	public String getGeometriaSecret()
	{
		return getString(R.string.geometria_secret);
	}

	public ConnectionRepository getConnectionRepository()
	{
		return connectionRepository;
	}
	
	/**
	 * Null until the login screen or the service sets a connection.
	 */
	public Connection<Geometria> getLastConnection() 
	{
		return lastConnection;
	}

	public void setLastConnection(Connection<Geometria> lastConnection) 
	{
		this.lastConnection = lastConnection;
	}

	public GeometriaConnectionFactory getGeometriaConnectionFactory() 
	{
		// Looks the factory up by API type; the cast holds because the only factory registered, in
		// onCreate, is a GeometriaConnectionFactory.
		return (GeometriaConnectionFactory) connectionFactoryRegistry.getConnectionFactory(Geometria.class);
	}

}
