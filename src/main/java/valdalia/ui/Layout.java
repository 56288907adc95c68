package valdalia.ui;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * View injection by name. On a class marked InitAllViews, every View field whose name is a view id
 * of the inflated layout gets that view, and every OnClick method becomes the click listener of its
 * view. Superclasses carrying InitAllViews are filled the same way.
 */
public class Layout
{
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface InitAllViews
    {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface OnClick
    {
        int value();
    }

    public static void inject(final Object target, View root)
    {
        String packageName = root.getContext().getPackageName();

        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            if (!c.isAnnotationPresent(InitAllViews.class))
            {
                continue;
            }

            for (Field field : c.getDeclaredFields())
            {
                if (!View.class.isAssignableFrom(field.getType()))
                {
                    continue;
                }
                int id = root.getResources().getIdentifier(field.getName(), "id", packageName);
                View view = id == 0 ? null : root.findViewById(id);
                // A view of another type under the same name is left alone.
                if (view == null || !field.getType().isInstance(view))
                {
                    continue;
                }
                try
                {
                    field.setAccessible(true);
                    field.set(target, view);
                }
                catch (IllegalAccessException e)
                {
                    throw new RuntimeException(e);
                }
            }

            for (final Method method : c.getDeclaredMethods())
            {
                OnClick onClick = method.getAnnotation(OnClick.class);
                View view = onClick == null ? null : root.findViewById(onClick.value());
                if (view == null)
                {
                    continue;
                }
                method.setAccessible(true);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // The method may take the clicked view or nothing.
                            if (method.getParameterTypes().length == 0)
                                method.invoke(target);
                            else
                                method.invoke(target, v);
                        }
                        catch (Exception e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }
}
