/*
 * Lets FTPS data connections resume the TLS session of the control connection, for servers that
 * reject a data connection opening a new session. On each data socket, _prepareDataSocket_ uses
 * reflection to find the control connection's entry in the JDK client session cache. It then
 * stores the same session again under the data socket's host name and IP address, each paired with
 * the data port. The data socket's handshake can then find a cached session to resume. Any
 * reflection failure becomes an IOException, so the transfer fails instead of going on without
 * reuse.
 */
package com.galredor.moafactory.ui.docs.ftp;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.net.ftp.FTPSClient;

public class PatchedFTPSClient extends FTPSClient {

    public PatchedFTPSClient(String protocol, boolean isImplicit) {
        super(protocol, isImplicit);
    }

    @Override
    protected void _prepareDataSocket_(Socket socket) throws IOException {
        if( socket instanceof javax.net.ssl.SSLSocket ) {
            // The session is read from the control socket _socket_, not from the data socket being
            // prepared, because it is the control connection's session that must be shared.
            SSLSession session = ( (SSLSocket) _socket_ ).getSession();
            if ( ! session.isValid() )
            {
                throw new IOException( "Invalid SSL Session" );
            }
            SSLSessionContext context = session.getSessionContext();

            try
            {
                // Reaches into the JDK's private host-and-port session map, so this depends on the
                // internal field name of the SSLSessionContext implementation.
                Field sessionHostPortCache = context.getClass().getDeclaredField( "sessionsByHostAndPort" );
                sessionHostPortCache.setAccessible( true );
                Object cache = sessionHostPortCache.get( context );

                // The control connection's peer port is what tells its cache entry apart from
                // entries for other connections.
                int port = session.getPeerPort();

                Set keys = ( (HashMap) cache ).keySet();
                // An empty cache means there is no session to copy, so the data connection is
                // refused.
                if ( keys.size() == 0 )
                {
                    throw new IOException( "Invalid SSL Session" );
                }

                // The key class is taken from the first entry, on the basis that every key in the
                // map has the same class with an int field named "port".
                Field fieldPort = keys.toArray()[ 0 ].getClass().getDeclaredField( "port" );
                fieldPort.setAccessible( true );
                int idx;
                // Scans the keys linearly and stops at the first one whose port equals the control
                // port; the loop body is empty because the work is in the condition.
                for ( idx = 0; idx < keys.size() && (Integer) ( fieldPort.get( keys.toArray()[ idx ] ) ) != port; idx++ )
                {

                }

                // Running past the last key means no entry matches the control port.
                if ( idx >= keys.size() )
                {
                    throw new IOException( "Invalid SSL Session" );
                }

                Object key = keys.toArray()[ idx ];
                // Keys for the data socket are built with the key class's own (String, int)
                // constructor so they match how the JDK looks sessions up.
                Constructor construct = key.getClass().getDeclaredConstructor( String.class, int.class );
                construct.setAccessible( true );
                // Two keys are stored, one by host name and one by numeric address, so the lookup
                // hits whichever form the handshake uses.
                Object setKey = construct.newInstance( socket.getInetAddress().getHostName(), socket.getPort() );
                Object setKeyIP = construct.newInstance( socket.getInetAddress().getHostAddress(), socket.getPort() );
                Object value = ( (HashMap) cache ).get( key );

                // put is looked up on the cache object's runtime class and made accessible, and
                // then called with the new keys.
                Method putMethod = cache.getClass().getDeclaredMethod( "put", Object.class, Object.class );
                putMethod.setAccessible( true );

                putMethod.invoke( cache, setKey, value );
                putMethod.invoke( cache, setKeyIP, value );
            }
            catch ( NoSuchFieldException e )
            {
                throw new IOException( e );
            }
            catch ( Exception e )
            {
                // Reflection and cast failures are wrapped the same way as the missing-field case,
                // so callers only see IOException.
                throw new IOException( e );
            }

        }
    }


}
