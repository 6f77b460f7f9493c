/*
 * Describes a controller found by network service discovery. Host and port come from the resolved
 * service, and a name and numeric id are parsed from the service name. A local admin PIN can be
 * attached later, and equality and hashing use the parsed name.
 */
package com.garvovex.intellicenter2.application.model;

import android.net.nsd.NsdServiceInfo;

import java.io.Serializable;

import timber.log.Timber;

@SuppressWarnings("ConstantConditions")
public class LocalConnection implements Serializable {

    private String localModeAdminPin;
    private String name;
    private String host;
    private final int port;
    private int id;

    public LocalConnection(String name, String host, int port) {
        try {
            String serviceName = null;
            if (name != null) {
                // Discovery names carry spaces as the escape backslash-032. The double-backslash
                // form is replaced first so that its inner single form does not leave a stray
                // backslash.
                serviceName = name.replace("\\\\032", " ").replace("\\032", " ");
            }


            if (serviceName != null && serviceName.contains("Garvovex")) {
                // Drops the first seven characters, the length of "Garvovex". This assumes the name
                // starts with it, which contains() alone does not check.
                String info = serviceName.substring(7).trim();
                int n = info.indexOf("-n");
                int i = info.indexOf("-i");


                if (n >= 0) {
                    // The name runs from after "-n" to the end. For example, "Garvovex -i12-nHome"
                    // gives info "-i12-nHome", name "Home" and id 12.
                    this.name = info.substring(n + 2);     // -n (skip beyond this two characters)
                }

                if (i >= 0) {
                    // This needs "-n" after "-i". If "-n" is missing (n is -1) or comes first,
                    // substring throws, the outer catch logs it and id keeps its default 0.
                    String sid = info.substring(i + 2, n);
                    if (sid.length() > 0) {
                        try {
                            this.id = Integer.parseInt(sid);
                        } catch (NumberFormatException nfe) {
                            this.id = 0;
                        }
                    } else {
                        this.id = 0;
                    }

                }
            }
        } catch (Exception e) {
            // A parse failure is only logged. Host and port are still assigned below, so the
            // object is built, possibly with a null name.
            Timber.d("Error processing name: " + name);
        }

        this.host = host;
        this.port = port;
    }


    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public int getId() {
        return id;
    }


    public String getLocalModeAdminPin() {
        return localModeAdminPin;
    }

    public void setLocalModeAdminPin(String localModeAdminPin) {
        this.localModeAdminPin = localModeAdminPin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalConnection that = (LocalConnection) o;

        // Only the parsed name is compared, so two connections with null names are equal whatever
        // their hosts.
        return this.getName() != null ? this.getName().equals(that.getName()) : that.getName() == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        return result;
    }


    public static LocalConnection build(NsdServiceInfo info) {
        String name = info.getServiceName();
        // An unresolved host becomes "" rather than null.
        String host = info.getHost() != null ? info.getHost().getHostAddress() : "";
        int port = info.getPort();

        return new LocalConnection(name, host, port);
    }

}
