/*
 * Holds a list of order records, each with a nested item record and alias record, as plain mutable
 * data with no logic of its own. Every setter stores the value or reference it is given, and every
 * getter returns it unchanged, so nothing is validated, defaulted or copied. An unset object field
 * stays null and an unset number stays 0.
 */
package com.app.chonglangbao.model;

import java.util.List;

public class Orders {

    /**
     * Null until setOrders is called. getOrders hands back this same list, so a caller that adds
     * or removes entries changes what every later caller sees.
     */
    private List<OrdersEntity> orders;

    public void setOrders(List<OrdersEntity> orders) {
        this.orders = orders;
    }

    public List<OrdersEntity> getOrders() {
        return orders;
    }

    /**
     * One order. The four timestamp fields are kept as strings exactly as set, and any that is
     * left unset reads back as null, so code that parses or compares them must handle null first.
     */
    public static class OrdersEntity {
        private String status;
        private int user_id;
        private ItemEntity item;
        /**
         * Whole-number price. This class does no arithmetic on it and does not relate it to the
         * price field of ItemEntity.
         */
        private int price;
        private String canceled_at;
        private String closed_at;
        private String paid_at;
        private String payment_type;
        private String created_at;
        /**
         * The order id is a long, while user_id here and the ids in ItemEntity and AliasEntity are
         * int. Copying this id into one of those fields needs a narrowing cast, which loses digits
         * above Integer.MAX_VALUE.
         */
        private long id;
        private String iccid;
        private AliasEntity alias;

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setItem(ItemEntity item) {
            this.item = item;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setCanceled_at(String canceled_at) {
            this.canceled_at = canceled_at;
        }

        public void setClosed_at(String closed_at) {
            this.closed_at = closed_at;
        }

        public void setPaid_at(String paid_at) {
            this.paid_at = paid_at;
        }

        public void setPayment_type(String payment_type) {
            this.payment_type = payment_type;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public void setAlias(AliasEntity alias) {
            this.alias = alias;
        }

        public String getStatus() {
            return status;
        }

        public int getUser_id() {
            return user_id;
        }

        public ItemEntity getItem() {
            return item;
        }

        public int getPrice() {
            return price;
        }

        public String getCanceled_at() {
            return canceled_at;
        }

        public String getClosed_at() {
            return closed_at;
        }

        public String getPaid_at() {
            return paid_at;
        }

        public String getPayment_type() {
            return payment_type;
        }

        public String getCreated_at() {
            return created_at;
        }

        public long getId() {
            return id;
        }

        public String getIccid() {
            return iccid;
        }

        public AliasEntity getAlias() {
            return alias;
        }

        /**
         * The product attached to an order. flux is its only fractional field, so it keeps values
         * that an int would truncate.
         */
        public static class ItemEntity {
            private int id;
            private int price;
            private double flux;
            private String package_name;
            private int time;

            public void setId(int id) {
                this.id = id;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public void setFlux(double flux) {
                this.flux = flux;
            }

            public void setPackage_name(String package_name) {
                this.package_name = package_name;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public int getId() {
                return id;
            }

            public int getPrice() {
                return price;
            }

            public double getFlux() {
                return flux;
            }

            public String getPackage_name() {
                return package_name;
            }

            public int getTime() {
                return time;
            }
        }

        /**
         * Repeats the user_id and iccid that OrdersEntity also holds. Nothing here keeps the two
         * copies equal, so each must be set on its own.
         */
        public static class AliasEntity {
            private int user_id;
            private String iccid;
            private String alias;
            private String mobile;
            private String created_at;
            private int id;
            private String updated_at;

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public void setIccid(String iccid) {
                this.iccid = iccid;
            }

            public void setAlias(String alias) {
                this.alias = alias;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setUpdated_at(String updated_at) {
                this.updated_at = updated_at;
            }

            public int getUser_id() {
                return user_id;
            }

            public String getIccid() {
                return iccid;
            }

            public String getAlias() {
                return alias;
            }

            public String getMobile() {
                return mobile;
            }

            public String getCreated_at() {
                return created_at;
            }

            public int getId() {
                return id;
            }

            public String getUpdated_at() {
                return updated_at;
            }
        }
    }
}
