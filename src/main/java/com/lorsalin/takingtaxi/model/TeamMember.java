/*
 * Describes one seat of a team (its holder's details, route points, role and fare) and moves it
 * between screens as a Parcelable. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, because a Parcel carries no field names; a new field has to be added
 * at the same place in both. Android rebuilds the object through CREATOR, e.g. when reading a list
 * of seats from an extra.
 */
package com.lorsalin.takingtaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * One of the four seats of a team and who holds it. Parcelable: the team room hands the seat list
 * to the fare screen.
 */
public class TeamMember implements Parcelable {
    private String name;
    private String address;
    private String fromWhere;
    private String headUrl;
    private String seatMsg;
    /**
     * role travels in the parcel as its enum name; roles is a separate int that is also carried.
     */
    private MemberRole role;
    private int resId;
    private int memberId;
    /** 1: the logged-in user holds this seat as an extra seat */
    private int opera;
    private int distance;
    private int status;
    private LatLng startPoint;
    private LatLng endPoint;
    /** 0 captain, 1 member, 2 empty, 3 closed */
    public int roles;
    public String price;
    public String oldPrice;
    /** 1 when the seat's share is paid */
    public int payed;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getFromWhere() { return fromWhere; }
    public void setFromWhere(String fromWhere) { this.fromWhere = fromWhere; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public String getSeatMsg() { return seatMsg; }
    public void setSeatMsg(String seatMsg) { this.seatMsg = seatMsg; }
    public MemberRole getRole() { return role; }
    public void setRole(MemberRole role) { this.role = role; }
    public int getResId() { return resId; }
    public void setResId(int resId) { this.resId = resId; }
    public int getMemberId() { return memberId; }
    public void setMemberId(int memberId) { this.memberId = memberId; }
    public int getOpera() { return opera; }
    public void setOpera(int opera) { this.opera = opera; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public LatLng getStartPoint() { return startPoint; }
    public void setStartPoint(LatLng startPoint) { this.startPoint = startPoint; }
    public LatLng getEndPoint() { return endPoint; }
    public void setEndPoint(LatLng endPoint) { this.endPoint = endPoint; }

    public TeamMember() {
    }

    protected TeamMember(Parcel in) {
        name = in.readString();
        address = in.readString();
        fromWhere = in.readString();
        headUrl = in.readString();
        seatMsg = in.readString();
        // A null role was written as a null string and comes back as null. A name that is not a
        // MemberRole constant makes valueOf throw IllegalArgumentException.
        String r = in.readString();
        role = r == null ? null : MemberRole.valueOf(r);
        resId = in.readInt();
        memberId = in.readInt();
        opera = in.readInt();
        distance = in.readInt();
        status = in.readInt();
        // The LatLng class loader lets the map library's Parcelable be rebuilt. A point written as
        // null reads back as null.
        startPoint = in.readParcelable(LatLng.class.getClassLoader());
        endPoint = in.readParcelable(LatLng.class.getClassLoader());
        roles = in.readInt();
        price = in.readString();
        oldPrice = in.readString();
        payed = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(fromWhere);
        dest.writeString(headUrl);
        dest.writeString(seatMsg);
        // Writes the enum's name rather than the enum itself, to match readString and valueOf on
        // the reading side.
        dest.writeString(role == null ? null : role.name());
        dest.writeInt(resId);
        dest.writeInt(memberId);
        dest.writeInt(opera);
        dest.writeInt(distance);
        dest.writeInt(status);
        // Passes flags through, so LatLng writes itself with the same flags.
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(endPoint, flags);
        dest.writeInt(roles);
        dest.writeString(price);
        dest.writeString(oldPrice);
        dest.writeInt(payed);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<TeamMember> CREATOR = new Creator<TeamMember>() {
        @Override
        public TeamMember createFromParcel(Parcel in) {
            return new TeamMember(in);
        }

        @Override
        public TeamMember[] newArray(int size) {
            // Parcel uses this to create typed arrays, e.g. when an array of seats is read back.
            return new TeamMember[size];
        }
    };
}
