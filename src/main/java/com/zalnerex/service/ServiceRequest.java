/*
 * Carries a service type and is made through Builder.
 */
package com.zalnerex.service;

/**
 * Names the registered service that a {@link ServiceManager} call is for.
 */
public class ServiceRequest {
    private final String serviceType;

    private ServiceRequest(Builder builder) {
        // build copies the builder's type, so changing the builder afterwards leaves requests
        // already built as they were.
        serviceType = builder.serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public static class Builder {
        private String serviceType;

        public Builder serviceType(String serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public ServiceRequest build() {
            return new ServiceRequest(this);
        }
    }
}
