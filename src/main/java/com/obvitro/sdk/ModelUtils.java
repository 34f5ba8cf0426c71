package com.obvitro.sdk;

import com.cybetor.obvitro.plus.utils.UniqueArrayList;

public class ModelUtils {

    /**
     * Collects the photo's owner, the ObviTro users tagged in it, its commenters
     * and the users mentioned in its comments.
     *
     * @param photo the photo to collect users from
     * @return unique list of users related to the photo
     */
    public static UniqueArrayList<User> getPhotoMentionedUsers( Photo photo ) {
        UniqueArrayList<User> list = new UniqueArrayList<User>();
        if( photo == null ) return list;
        // The owner is added first, even when it is null.
        list.add(photo.user);
        if(photo.people != null)
            for (Person person : photo.people.items) {
                // Only people of service type "obvitro" are turned into minimal Users carrying id,
                // names and thumbnail. People from other services are ignored.
                if("obvitro".equals(person.serviceType)) {
                    User user = new User();
                    user.id = person.serviceId;
                    user.fullname = person.fullname;
                    user.thumbUrl = person.thumbUrl;
                    user.nickname = person.nickname;
                    list.add(user);
                }
            }
        // add commenters and users mentioned in photo comments
        if(photo.comments != null && photo.comments.items != null)
            for(Comment comment : photo.comments.items) {
                list.add(comment.user);
                if(comment.mentionedUsers != null)
                    for (User u : comment.mentionedUsers)
                        list.add(u);
            }
        return list;
    }
    
    /**
     * Joins names with ", " and puts " & " before the last one. For example, ("a", "b", "c") gives
     * "a, b & c", a single name is returned as is, and no names give "".
     */
    public static String with_people( String ... strings ) {
    	int byLength = strings.length;
    	StringBuilder b = new StringBuilder();
    	for( int i=0; i<byLength; i++ ) {
    		if ( (i+1) == byLength && byLength > 1 )
    			b.append(" & ");
    		else if( i>0 ) b.append(", ");
    		b.append(strings[i]);
    	}
    	return b.toString();
    }
    
    public static String releaseLink( String slug, Release r ) {
    	return r.link;
    }

}
