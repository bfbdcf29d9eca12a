/*
 * Describes one server endpoint: a domain, an IPv4 address and an optional IPv6 address, a port
 * for each, a priority, and timeout and retry settings. Values are collected in the mutable
 * Builder and copied into final fields by the Builder constructor. The two convenience
 * constructors also go through that constructor. Domain and IPv6 ports left at -1 fall back to the
 * main port at that point.
 */
package cn.com.lorvatix.sdk.hke.data;

import cn.com.lorvatix.sdk.hke.util.DoNotStrip;

@DoNotStrip
public class HKEService {
    /**
     * Preset priority values. setPriority takes any int, and the Builder default is
     * HKE_SERVICE_PRIORITY_DEFAULT.
     */
    public static final int HKE_SERVICE_PRIORITY_REQUIRED = 1000;

    public static final int HKE_SERVICE_PRIORITY_HIGH = 750;

    public static final int HKE_SERVICE_PRIORITY_DEFAULT = 500;

    public static final int HKE_SERVICE_PRIORITY_LOW = 250;

    /**
     * Builder defaults for both timeouts. A setter call replaces them, and no range check is
     * applied.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 5000;

    public static final int DEFAULT_SEND_RECV_TIMEOUT = 5000;
    
	public static final int DEFAULT_CONNECT_RETRY_COUNT = 0;
	 
    private final String domain;
    private final String ip;
    private final String ipv6;

    private final int port;
    private final int domainPort;
    private final int ipv6Port;

    private final int priority;

    private final int connectTimeout;
    private final int sendRecvTimeout;
    private final int connectRetryCount;

    public static final class Builder{
        String domain;
        String ip;
        String ipv6;
        /**
         * Has no default, so an unset port is 0 and the fallback ports inherit that 0.
         */
        int port;
        /**
         * -1 marks the port as unset. resolvePort replaces it with port when the service is built.
         */
        int domainPort = -1;
        int ipv6Port = -1;

        int priority = HKE_SERVICE_PRIORITY_DEFAULT;

        int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        int sendRecvTimeout = DEFAULT_SEND_RECV_TIMEOUT;
        int connectRetryCount = DEFAULT_CONNECT_RETRY_COUNT;

        public Builder setDomain(String domain){
            this.domain = domain;
            return this;
        }

        public Builder setIp(String ip){
            this.ip = ip;
            return this;
        }

        public Builder setIpv6(String ipv6){
            this.ipv6 = ipv6;
            return this;
        }

        public Builder setPort(int port){
            this.port = port;
            return this;
        }

        public Builder setDomainPort(int port){
            this.domainPort = port;
            return this;
        }

        public Builder setIpv6Port(int port){
            this.ipv6Port = port;
            return this;
        }

        public Builder setPriority(int priority){
            this.priority = priority;
            return this;
        }

        public Builder setConnectTimeout(int timeout){
            this.connectTimeout = timeout;
            return this;
        }

        public Builder setSendRecvTimeout(int timeout){
            this.sendRecvTimeout = timeout;
            return this;
        }
        
        public Builder setConnectRetryCount(int count){
        	this.connectRetryCount = count;
        	return this;
        }

        /**
         * Can be called repeatedly. Each call builds a new, independent instance from the current
         * Builder values.
         */
        public HKEService createHKEService(){
            return new HKEService(this);
        }

    }

    @DoNotStrip
    public HKEService(String domain, String ip, int port){
        // Leaves IPv6 unset, so getIpv6 returns null and all three ports equal port.
        this(new Builder().setDomain(domain).setIp(ip).setPort(port));
    }

    /**
     * With port 443, an unset domainPort of -1 resolves to 443, while setDomainPort(8443) keeps
     * 8443. Passing -1 explicitly also falls back.
     */
    private static int resolvePort(int oriPort, int defaultPort){
        return oriPort != -1?oriPort:defaultPort;
    }

    @DoNotStrip
    public HKEService(Builder builder){
        // Copies every Builder value, so later changes to the same Builder do not affect this
        // instance. Both fallback ports are resolved here, once.
        this.domain = builder.domain;
        this.ip = builder.ip;
        this.ipv6 = builder.ipv6;

        this.port = builder.port;
        this.domainPort = resolvePort(builder.domainPort, builder.port);
        this.ipv6Port = resolvePort(builder.ipv6Port, builder.port);

        this.priority = builder.priority;
        this.connectRetryCount = builder.connectRetryCount;
        this.connectTimeout = builder.connectTimeout;
        this.sendRecvTimeout = builder.sendRecvTimeout;
    }
    
    @DoNotStrip
    public HKEService(String domain, String ip, String ipv6, int port){
        // Same as the three-argument form plus an IPv6 address. ipv6Port also equals port.
        this(new Builder().setDomain(domain).setIp(ip).setIpv6(ipv6).setPort(port));
    }

    @DoNotStrip
    public String getDomain(){
        return domain;
    }
    @DoNotStrip
    public String getIp(){
        return ip;
    }
    @DoNotStrip
    public String getIpv6(){
        return ipv6;
    }

    @DoNotStrip
    public int getPort(){
        return port;
    }
    @DoNotStrip
    public int getDomainPort() {
        return domainPort;
    }
    @DoNotStrip
    public int getIpv6Port(){
        return ipv6Port;
    }

    @DoNotStrip
    public int getPriority(){
        return priority;
    }
    @DoNotStrip
    public int getConnectTimeout(){
        return connectTimeout;
    }
    @DoNotStrip
    public int getSendRecvTimeout(){
        return sendRecvTimeout;
    }
    @DoNotStrip
    public int getConnectRetryCount() {
		return connectRetryCount;
	}
}
